/*
 * Wraps a flow item's XML definition, reads its parts into lists of attribute maps (one map per
 * element) and writes sequence flows back into the DOM. Most lookups start from the root element,
 * while steps are read from the parsed document itself. Attribute data is cached in fields. The
 * populate methods fill a cache only when it is null or empty, and getSteps, getGateways and the
 * id and first-child getters call them first. Sequence-flow reads append to lists held by the
 * object rather than building new ones.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.W3CUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import matrix.db.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class CMMFlowItemBase implements CMMFlowItem {
  /**
   * Absolute XPath starting at the document's FlowItem element; the step lookup evaluates it
   * against the document rather than against the root.
   */
  private static final String activityChildren = "/FlowItem/Implementations/Workflow/Children";
  private boolean _initialized = false;
  
  /**
   * Set only by the string constructor, so it stays null for objects built through the no-argument
   * constructor and setRoot.
   */
  protected Document _definitionDocument = null;
  
  private Element _root = null;
  
  /**
   * Outer flows gathered by getSequenceFlows and getAllSequenceFlows. Both append to this list, so
   * each call adds the flows again after whatever earlier calls left.
   */
  private List<Map<String, String>> _sequenceFlows = new ArrayList<Map<String,String>>();
  
  /**
   * Flows found under the first Implementations element; only getAllSequenceFlows fills it, and
   * getInnerFlow reads it back.
   */
  private List <Map <String, String>> _innerSequenceFlows = new ArrayList<Map<String,String>>();
  
  /**
   * Null until populateRootAttributes runs; setFirstChild and setMainChild edit this same map
   * before writing it back to the root.
   */
  private Map<String, String> rootAttributes = null;
  
  private Map<String, String> innerWorkflowAttributes = null;
  
  /**
   * Steps and gateways are cached per object by their populate methods. An empty result is not
   * remembered, so the lookup runs again on the next call.
   */
  private List<Map<String, String>> steps = new ArrayList<Map<String,String>>();
  
  private List<Map<String, String>> gateways = new ArrayList<Map<String,String>>();
  
  public CMMFlowItemBase() {
    
  }
  
  /**
   * Parses the definition string and makes its document element the root.
   */
  public CMMFlowItemBase(Context context, String definition) throws SAXException, ParserConfigurationException, IOException {
    if(!_initialized) {
      _definitionDocument = W3CUtil.loadXml(definition);
    }
    if(_definitionDocument != null || _definitionDocument.hasChildNodes()) {
      _initialized = true;
    }
    _root = _definitionDocument.getDocumentElement();
  }
  
  /**
   * True only after the string constructor found a document; the no-argument constructor, which
   * the subclasses use, leaves it false.
   */
  public boolean isInitialized(){
    if (_initialized)
      return true;
    else
      return false;
  }
  
  protected Document getDefinition() {
    return _definitionDocument;
  }
  
  @Override
  public void setRoot(Element element) {
    this._root = element;
  }
  
  public Element getRoot() {
    return this._root;
  }
  
  protected List <Map <String, String>> getInnerFlow() {
    return this._innerSequenceFlows;
  }
  
  public Map<String, String> getRootAttributes() {
    return this.rootAttributes;
  }
  
  public Map<String, String> getInnerWorkflowAttributes() {
    return this.innerWorkflowAttributes;
  }
  
  /**
   * Returns the cached list itself, so a caller's changes show up in later calls.
   */
  public List<Map<String, String>> getSteps(Context ctx) {
    populateStepsAttributes(ctx);
    return this.steps;
  }
  
  public List<Map<String, String>> getGateways() {
    populateGateways();
    return this.gateways;
  }

  @Override
  public void populateRootAttributes() {
    if( this.rootAttributes == null || this.rootAttributes.isEmpty()) {
      this.rootAttributes = W3CUtil.getAttributes(getRoot());
    }    
  }
  
  public void populateInnerWorkflowAttributes() {
    if(this.innerWorkflowAttributes == null || this.innerWorkflowAttributes.isEmpty()) {
      try {
        // .//Workflow matches a Workflow element at any depth under the root. If none is found,
        // the attributes stay null and getMainStep returns an empty string.
        Element workflowEle = W3CUtil.findElement(this._root, ".//Workflow");
        if(workflowEle != null) {
          this.innerWorkflowAttributes = W3CUtil.getAttributes(workflowEle);
        }
      } catch (XPathExpressionException e) {
        // XPath errors are printed and swallowed, leaving the cache empty so that the next call
        // retries.
        e.printStackTrace();
      }      
    }
  }
  
  public void populateGateways() {
    if(this.gateways == null || this.gateways.isEmpty()) {
      try {
        Element gatewaysEle = W3CUtil.findElement(this._root, ".//Gateways");
        if(gatewaysEle != null) {
          // Gateway elements are searched at any depth under Gateways, and those without
          // attributes are skipped, so the list holds only non-empty maps.
          List <Element> gatewayElements = W3CUtil.findElements(gatewaysEle, ".//Gateway");
          if(gatewayElements != null && !gatewayElements.isEmpty()) {
            int size = gatewayElements.size();
            for(int i=0; i < size; i++) {
              Element gatewayEle = gatewayElements.get(i);
              if(gatewayEle != null) {
                Map <String, String> gatewayMap = W3CUtil.getAttributes(gatewayEle);
                if(gatewayMap != null && !gatewayMap.isEmpty()) {
                  this.gateways.add(gatewayMap);
                }
              }
            }
          }
        }
      } catch (XPathExpressionException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Steps are read from the whole document, not from the root, so a subclass whose root was set by
   * setRoot still gets the document's steps. An activity built from an element takes the element's
   * document; for a step or an implementation the document is null.
   */
  public void populateStepsAttributes(Context ctx) {
    
    if(this.steps == null || this.steps.isEmpty()) {
      try {
        // Look under /FlowItem/Implementations/Workflow/Children
        Element stepsParent = W3CUtil.findElement(this._definitionDocument, activityChildren);
        if(stepsParent != null) {
          // .//FlowItem collects FlowItems nested at every depth under Children, not just the
          // direct children.
          List <Element> childSteps = W3CUtil.findElements(stepsParent, ".//FlowItem");
          if(childSteps !=null && !childSteps.isEmpty()) {
            int size = childSteps.size();
            for(int i=0; i < size; i++) {
              Element step = childSteps.get(i);
              Map<String, String>stepAttributesMap = W3CUtil.getAttributes(step);
              Element stepConfig = W3CUtil.findElement(step, ".//StepConfig");
              if(stepConfig != null) {
                Map <String, String> stepConfigAttributes = W3CUtil.getAttributes(stepConfig);
                // The StepConfig's extensionName is copied into the step's own map under the same
                // key; without a StepConfig the key is absent.
                String extensionName = stepConfigAttributes.get("extensionName");
                stepAttributesMap.put("extensionName", extensionName);
              }
              
              this.steps.add(stepAttributesMap);          
            }
          }
        }     
      } catch (XPathExpressionException e) {
        e.printStackTrace();
      }
    }    

  }

  @Override
  public Map<String, String> getFirstChild() {
    populateRootAttributes();
    Map<String, String> rootAttr = getRootAttributes();
    Map<String, String> firstChild = new HashMap<String, String>();
    // Returns a new map holding only firstChildID, whose value is null when the root has no such
    // attribute.
    firstChild.put("firstChildID", rootAttr.get("firstChildID"));
    return firstChild;
  }

  public String getMainStep() {
    populateInnerWorkflowAttributes();
    if(this.innerWorkflowAttributes != null) {
      return this.innerWorkflowAttributes.get("mainFlowItemID");
    }else {
      return "";
    }
  }

  public String getInternalId() {
    populateRootAttributes();
    // Gives an empty string when the root has no attributes at all, but null when it has some and
    // no id.
    if(this.rootAttributes != null && !this.rootAttributes.isEmpty()) {
      return this.rootAttributes.get("id");
    }else {
      return "";
    }
  }

  public Map<String, String> getinnerFirstChild() {
    populateInnerWorkflowAttributes();
    Map<String, String> workFlowAttr = getInnerWorkflowAttributes();
    Map<String, String> firstChild = new HashMap<String, String>();
    // Same shape as getFirstChild, but read from the inner Workflow element instead of the root.
    firstChild.put("firstChildID", workFlowAttr.get("firstChildID"));
    return firstChild;
  }
  
  @Override
  public boolean setFirstChild(Map<String, String> firstChild) {
    populateRootAttributes();
    Map<String, String> rootAttr = getRootAttributes();
    // The cached root map is changed before the write, so it keeps the new value even when writing
    // fails and false is returned. Every cached root attribute is written back, not only this one.
    rootAttr.put("firstChildID", firstChild.get("firstChildID"));
    try {
      W3CUtil.setAttributes(this.getRoot(), rootAttr);
    } catch (Exception e) {
      return false;
    }
    return true;    
  }
  
  @Override
  public boolean setMainChild(Map<String, String> mainChild) {
    populateRootAttributes();
    Map<String, String> rootAttr = getRootAttributes();
    // Same write-back as setFirstChild, for the mainChildID key.
    rootAttr.put("mainChildID", mainChild.get("mainChildID"));
    try {
      W3CUtil.setAttributes(this.getRoot(), rootAttr);
    } catch (Exception e) {
      return false;
    }
    return true;    
  }
  
  @Override
  public List<Map<String, String>> getSequenceFlows(Context ctx) throws XPathExpressionException { 
    // SequenceFlows is searched at any depth under the root, and each SequenceFlow below it that
    // has at least one attribute is appended.
    Element sequenceFlows = W3CUtil.findElement(this._root, ".//SequenceFlows");
    List<Element> sequenceFlowElements = W3CUtil.findElements(sequenceFlows, ".//SequenceFlow");
    int size = sequenceFlowElements.size();
    for(int i=0; i < size; i++) {
      Element e = sequenceFlowElements.get(i);
      Map <String, String> flowattr = W3CUtil.getAttributes(e);
      if( flowattr != null && !flowattr.isEmpty()) {
        this._sequenceFlows.add(flowattr);
      } 
    }
    return this._sequenceFlows;    
  }

  
  public List<Map<String, String>> getAllSequenceFlows(Context ctx) throws XPathExpressionException { 
    // Only direct children of the root named SequenceFlows count, and only the first of them. This
    // keeps flows inside implementations out of the outer list.
    List<Element> sequenceFlows = W3CUtil.getChildElements(this._root, "SequenceFlows");
    
    int test = sequenceFlows.size();
    
    if( test > 0) {
      Element sqFlows = sequenceFlows.get(0);
      List<Element> sequenceFlowElements = W3CUtil.findElements(sqFlows, ".//SequenceFlow");
      int size = sequenceFlowElements.size();
      for(int i=0; i < size; i++) {
        Element e = sequenceFlowElements.get(i);
        Map <String, String> flowattr = W3CUtil.getAttributes(e);
        Element exp = W3CUtil.getChildElement(e, "Expression");
        if( exp != null) {
          // The text of a child Expression element is stored under the key Expression, which is
          // the same key saveSequenceFlows turns back into a child element.
          flowattr.put("Expression",exp.getTextContent());
        } 
        if( flowattr != null && !flowattr.isEmpty()) {
          this._sequenceFlows.add(flowattr);
        } 
      }     
      
    }
    
    // The relative path selects root children named Implementations. Flows under the first one go
    // to the inner list, which this method fills but does not return.
    List<Element> implementations = W3CUtil.findElements(this._root, "Implementations");
    if( implementations.size() > 0) {
      List<Element> innerSqFlow = W3CUtil.findElements((Node) implementations.get(0), ".//SequenceFlows");
      if( innerSqFlow.size() > 0) {
        List<Element> sequenceFlowElements = W3CUtil.findElements(innerSqFlow.get(0), ".//SequenceFlow");
        int size = sequenceFlowElements.size();
        for(int i=0; i < size; i++) {
          Element e = sequenceFlowElements.get(i);
          Map <String, String> flowattr = W3CUtil.getAttributes(e);
          if( flowattr != null && !flowattr.isEmpty()) {
            this._innerSequenceFlows.add(flowattr);
          } 
        }  
      }      
    }    
    return this._sequenceFlows;    
  }
  
  /**
   * Replaces the root's SequenceFlows child with a new one built from the given maps, one
   * SequenceFlow element per map.
   */
  @Override
  public boolean saveSequenceFlows(Context ctx, List<Map<String, String>> sequenceFlows) throws XPathExpressionException {
    boolean isTrue = true;
    
    if(sequenceFlows == null || sequenceFlows.isEmpty()) {
      Element sequenceFlowsEle = W3CUtil.findElement(this._root, ".//SequenceFlows");
      List<Element> sequenceFlowElements = W3CUtil.findElements(sequenceFlowsEle, ".//SequenceFlow");
      if(sequenceFlowsEle != null) {
        Element sequenceFlowsChild = W3CUtil.getChildElement(_root, "SequenceFlows");
        if(sequenceFlowsChild != null) {
          this._root.removeChild(sequenceFlowsChild);
        }
      }
      isTrue = true; 
    }    
    
    
    // Removing the old child first makes the new element replace it rather than sit beside it.
    Element sequenceFlowsChild = W3CUtil.getChildElement(_root, "SequenceFlows");
    if(sequenceFlowsChild != null) {
      this._root.removeChild(sequenceFlowsChild);
    }
    
    Element sequenceFlowsEle = W3CUtil.newElement(this._root, "SequenceFlows");
    
    if ( isTrue) {
      try {
        int size = sequenceFlows.size();
        for(int i=0; i < size; i++) {
          // Copied so that removing Expression below leaves the caller's map unchanged.
          Map sm = new HashMap(sequenceFlows.get(i));
          Element sqFlow = W3CUtil.newElement(sequenceFlowsEle, "SequenceFlow");
          String exp = (String) sm.get("Expression");
          // A non-empty Expression becomes the text of a child Expression element instead of an
          // attribute; the remaining keys become attributes of the SequenceFlow.
          if ( exp !=null && !exp.equals("")) {
            Element expe = W3CUtil.newElement(sqFlow, "Expression");
            expe.setTextContent(exp);
            sm.remove("Expression");
          }          
          W3CUtil.setAttributes(sqFlow, sm);
        }  
          
      } catch (Exception e) {
        // An exception while building stops the loop and returns false, and the elements already
        // added stay in the tree. A null list makes size() throw here, so the result is false. An
        // empty list leaves an empty SequenceFlows element and returns true.
        isTrue = false;
      }      
    }
    
    return isTrue;
  }

}
