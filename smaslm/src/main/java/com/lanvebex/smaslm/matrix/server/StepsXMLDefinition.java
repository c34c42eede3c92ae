/*
 * Edits the step workflow held as XML in an activity's "Definition" attribute and writes the
 * result back to that attribute. Callers first set the request state through the setters: the
 * reference step id, the action, the step name, the type and the descriptor stream. They then call
 * one public operation. Most operations begin with init, which reloads the document and caches the
 * Implementations node, the top-level SequenceFlows node and the Children node. Creating, deleting
 * and moving a step changes the FlowItem elements under Children and repairs the chain of
 * SequenceFlow links, each of which runs from fromFlowItemID to toFlowItemID. When the first step
 * of the chain changes, the Workflow's firstChildID and mainFlowItemID attributes are updated as
 * well.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.matrixone.apps.domain.util.MapList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import matrix.db.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance carries the settings of one edit request and the parsed document between calls, so
 * the setters must run before the operations that read them.
 */
public class StepsXMLDefinition implements SimulationConstants {
    private String _sType = "";
    
    private String _skip = "";
    private String _pauseBefore = "";
    private String _pauseAfter = "";
    /**
     * Holds milliseconds as a decimal string, filled only through setTimeoutInMS; "0" means no
     * timeout element is written.
     */
    private String _timeout = "";
    private String relStep="";
    private String actId = "";
    private String _stepName = "";
    private String _stepId = "";
    private String _stepInputId = "";
    /**
     * Loaded from the Workflow element by init; updateSeqFlows_move compares against it to decide
     * whether the head of the chain moved.
     */
    private String _firstChildID = "";
    private String _mainFlowItemID = "";
    private MapList objectList = new MapList();
    private HashMap requestMap = new HashMap();
    private Document doc = null;
    private Document descp = null;
    private InputStream filestream = null;
    private String action = "";
    private String extName = "";
    private String extKind = "";
    /**
     * Id of the FlowItem created by createFlowItem; after deleting the head step it holds the id
     * of the new head, which correctWorkFlow writes out.
     */
    private String uid= "" ;
    private Element flowItem= null ;
    private Element stepConfig= null ;
    /**
     * Id of the existing step that addStep, deleteStep, replaceStep and the sequence-flow edits
     * are relative to.
     */
    private String refuid= "" ;
    /**
     * Set by addAbove and updateSeqFlows_delete when the first step of the chain changes;
     * correctWorkFlow rewrites the Workflow head ids only when it is true.
     */
    Boolean firstElementchanged = false;
   
    /**
     * Tag names used by init and the XPath builders below.
     */
    private static String IMPL = "Implementations";
    private static String SEQUENCE_FLOW = "SequenceFlows"; 
    private static String CHILDREN = "Children";
  
    /**
     * Despite its name, init fills this with the first Implementations element; the Workflow
     * element is looked up beneath it.
     */
    Node Workflow = null;
    Node seqflow  = null; 
    
    /**
     * Returns the top-level SequenceFlows container cached by init or createFirstStep, or null
     * before either has run.
     */
    public Node getSeqflow() {
		return seqflow;
	}

     Node children = null;
    
     /**
      * First child of Implementations; with indented XML this is a whitespace text node, which is
      * why callers check its name and fall back to its next sibling.
      */
     Node FlowItemRoot = null;


   SimulationActivity activity  = new SimulationActivity();
 
    public void setRefUUID(String uuid)
    {
        refuid = uuid;
    }
    
    /**
     * Maps a short type such as "upload" (matched ignoring case) or the full adapter name to the
     * full adapter name. Any other type leaves extName as it was, so a name given to
     * setExtensionName(String) survives only when the type matches none of these.
     */
    public void setExtensionName()
    {
        if ("upload".equalsIgnoreCase(_sType) || "com.lanvebex.sma.adapter.Upload".equals(_sType)) {
            extName = "com.lanvebex.sma.adapter.Upload";
        }
        if ("download".equalsIgnoreCase(_sType) || "com.lanvebex.sma.adapter.Download".equals(_sType)) {
            extName = "com.lanvebex.sma.adapter.Download";
        }
        if ("delete".equalsIgnoreCase(_sType) || "com.lanvebex.sma.adapter.DeleteContent".equals(_sType)) {
            extName = "com.lanvebex.sma.adapter.DeleteContent";
        }
        if ("oscommand".equalsIgnoreCase(_sType) || "com.lanvebex.sma.adapter.OSCommand".equals(_sType)) {
            extName = "com.lanvebex.sma.adapter.OSCommand";
        }
    }
    
    
    public void setExtensionName(String name)
    {
       extName = name;
    }
    
    public void setExtensionKind(String kind)
    {
        extKind = kind;
    }
    
    public String getUid()
    {
        return uid;
    }
    
    public Element getFlowItem()
    {
        return flowItem;
    }
    
    public Element getStepConfig()
    {
        return stepConfig;
    }
    
    public Node getChildren()
    {
        return children;
    }
    
    public void setAction(String action)
    {
       this.action = action; 
    }
    
    public void setFileStream(InputStream in)
    {
        filestream = in;
    }

	public void setStepName(String stepName) {
		this._stepName = stepName;
	}
	
	public void setStepId(String stepId) {
		this._stepId = stepId;
	}

	public void setactOID(String actoid)
    {
        actId = actoid; 
    }
    
	public void setFirstChildID(String firstChildID) {
		this._firstChildID = firstChildID;
	}
	
	public void setMainFlowItemID(String mainFlowItemID) {
		this._mainFlowItemID = mainFlowItemID;
	}

    public void setRMap(HashMap tbrowser)
    {
        requestMap = tbrowser;
    }
    
    public void setObjectList(MapList objectlist)
    {
        objectList = objectlist;
    }
    
    public void setRelStep(String stepRelationship)
    {
        relStep = stepRelationship; 
    }
    
    public void setType(String type)
    {
        _sType = type;
    }

    public void setSkip(String skip)
    {
      
        _skip = skip;
    }

    public void setPauseBefore(String pause)
    {
       
        _pauseBefore = pause;
    }
    
    public void setPauseAfter(String pause)
    {
        
        _pauseAfter = pause;
    }
    
    public void setStepInputId(String stepInputId)
    {
        _stepInputId =stepInputId;
    }

    /**
     * Converts seconds to milliseconds: "30" gives "30000", while null, "" or non-numeric text
     * gives "0", which setExeOptTimeout treats as no timeout.
     */
    public void setTimeoutInMS(String timeout)
    {
        if (timeout == null) {
            timeout = "";
        }

        int tvalue = 0;
        try {
            tvalue = Integer.parseInt(timeout)*1000;
        } catch (Exception ex) {
            // treat all error as default/0
        }
       
        _timeout =  ""+tvalue;
    }
    
    public HashMap getRMap()
    {
        return requestMap;
    }
    
    public MapList getobjectList()
    {
        return objectList;
    }
    
    public String getRelStep(String stepRelationship)
    {
        return relStep;
    }
    
    public String getType(String type)
    {
        return _sType;
    }
    
    public SimulationActivity getAct()
    {
        return activity;
    }
    
    /**
     * Loads the activity's Definition XML and caches the nodes that every later edit works on; it
     * must run before any method that uses Workflow, seqflow or children.
     */
    public void init(Context context)
            throws Exception  {
        activity.setId(actId);
        doc = XmlTableUtil.parseattributeXML(activity.getAttributeDefinition(context));
        
        Element root = doc.getDocumentElement();
        
        NodeList impls = root.getElementsByTagName(IMPL);
        NodeList seqflows = root.getElementsByTagName(SEQUENCE_FLOW);	
        NodeList children = root.getElementsByTagName(CHILDREN);	

        // The first Implementations element is taken, and firstChildID and mainFlowItemID are then
        // read from the Workflow element inside it.
        Workflow = impls.item(0);
        Map attributeMap = W3CUtil.getAttributes(W3CUtil.findElement(Workflow, "Workflow"));
        setFirstChildID((String)attributeMap.get("firstChildID"));
        setMainFlowItemID((String)attributeMap.get("mainFlowItemID"));
        
        int len = seqflows.getLength();
        // Process steps carry their own nested SequenceFlows, so when there are several the one
        // whose parent is Workflow is chosen; with exactly one it is used directly, and with none
        // seqflow becomes null.
        if(len > 1){
        	for(int i = 0;i<len;i++){
        		Node node = seqflows.item(i);
        		String parent =  node.getParentNode().getNodeName();
        		if(parent!=null && parent.equalsIgnoreCase("Workflow")){
        			seqflow = node;
        			break;
        		}
        	}
        }else{
        	seqflow  = seqflows.item(0); 
        }
        
        // The first Children in document order is used; nested Children inside process steps lie
        // within the Workflow's Children, so they come after it.
        this.children = children.item(0);
        FlowItemRoot = Workflow.getFirstChild();


    }
    
    /**
     * Removes the step refuid from Children, relinks the flow around it, and saves. It returns
     * false when an intermediate step failed; in that case nothing is saved.
     */
    public Boolean deleteStep(Context context) throws Exception
    {
    	init(context);
        Boolean result = deleteStep(context, children);
        // Each stage runs only if the one before it succeeded: remove the FlowItem, relink the
        // SequenceFlows, then update the head ids if the head was removed.
        if(result)
        result = correctSeqFlow(context, seqflow);
        if(result){
        	// FlowItemRoot may be a whitespace text node, in which case the Workflow element is
        	// its next sibling.
        	if(FlowItemRoot.getNodeName().equalsIgnoreCase("Workflow"))
        		result = correctWorkFlow(context, FlowItemRoot);
        	else
        		result = correctWorkFlow(context, FlowItemRoot.getNextSibling());
        }
        if(result) W3CUtil.saveXMLIntoAttribute(context, activity, "Definition", doc);
        return result;
    }
    
    /**
     * Inserts a new FlowItem above or below refuid according to action and saves when every stage
     * succeeds. The order matters because addStep sets uid, which the link repair and
     * correctWorkFlow then use.
     */
    public Boolean createStep(Context context) throws Exception
    {
    	init(context);
        // addStep must run first so that uid holds the new step's id before the links are rebuilt.
        Boolean result = addStep(context, children);
        if(result)
        	result = correctSeqFlow(context, seqflow);
        if(result){
        	if(FlowItemRoot.getNodeName().equalsIgnoreCase("Workflow"))
            	result = correctWorkFlow(context, FlowItemRoot);
            else{
            	result = correctWorkFlow(context, FlowItemRoot.getNextSibling());
            }
        }
        if (result){
        	W3CUtil.saveXMLIntoAttribute2(context, activity, "Definition", doc);
        }
        return result;
    }
    
    /**
     * Reloads the document without init and changes only mainFlowItemID on the first Workflow
     * element, leaving firstChildID and the links untouched; it always returns true.
     */
    public Boolean setMainStep(Context context,String mainFlowItemId) throws Exception
    {
    	activity.setId(actId);
        doc = XmlTableUtil.parseattributeXML(activity.getAttributeDefinition(context));
        
        Element root = doc.getDocumentElement();
        NodeList impls = root.getElementsByTagName("Workflow");
        Node Workflow = impls.item(0);
        
        setAttributeOnNode(Workflow, "mainFlowItemID", mainFlowItemId);
        W3CUtil.saveXMLIntoAttribute(context, activity, "Definition", doc);
        return true;
    }
    
    /**
     * Adds a step to a workflow that has none yet. The new step becomes both firstChildID and
     * mainFlowItemID, and its link has a from id but no to id, marking it as the open tail.
     */
    public Boolean createFirstStep(Context context) throws Exception
    {
        activity.setId(actId);
        doc = XmlTableUtil.parseattributeXML(activity.getAttributeDefinition(context));
        
        Element root = doc.getDocumentElement();
        NodeList impls = root.getElementsByTagName(IMPL);
        NodeList children = root.getElementsByTagName(CHILDREN);
        String xpathSeqFlows = "/FlowItem/Implementations/Workflow/SequenceFlows" ;
        Workflow = impls.item(0);
    	this.children = children.item(0);
        
        Element node = null;
        // When the definition has no Children element yet, a new one is created here and attached
        // to Workflow below.
        Node cnodes = this.children ==null? doc.createElement(CHILDREN): this.children;
        node = createFlowItem(null);
        flowItem = node; //return the new create node
        
        cnodes.appendChild(node);
        
        String firstStepId = node.getAttribute("id");
        
        // The path is absolute from the root FlowItem, so only the top-level SequenceFlows is
        // found; both branches then add the same open-ended link.
        Node seqFlowNode = W3CUtil.findElement(root, xpathSeqFlows);
        if(seqFlowNode==null){
        	seqFlowNode =  doc.createElement(SEQUENCE_FLOW);
        	seqflow = doc.createElement("SequenceFlow");
        	setAttributeOnNode(seqflow, "fromFlowItemID", firstStepId);
        	setAttributeOnNode(seqflow, "executionMode", "always");
        	seqFlowNode.appendChild(seqflow);
        }else{
        
        	seqflow = doc.createElement("SequenceFlow");
        	setAttributeOnNode(seqflow, "fromFlowItemID", firstStepId);
        	setAttributeOnNode(seqflow, "executionMode", "always");
        	seqFlowNode.appendChild(seqflow);
        }
        
        
        // Now We need to add the firstChildID, firstStepId, should map both mainFlowItemID and firstChildID
        Node workFlowNode = root.getElementsByTagName("Workflow").item(0);
        setAttributeOnNode(workFlowNode, "firstChildID",firstStepId );
        setAttributeOnNode(workFlowNode, "mainFlowItemID",firstStepId );
       
       // appendChild moves a node that is already in the tree, so existing SequenceFlows and
       // Children end up as the last two children of Workflow, and newly created ones are attached
       // there.
       workFlowNode.appendChild(seqFlowNode);
       workFlowNode.appendChild(cnodes);

        W3CUtil.saveXMLIntoAttribute(context, activity, "Definition", doc);
        return true;
    }

    /**
     * Finds the direct child whose id equals refuid and detaches it. If no such child exists, the
     * DOM call fails and the method reports false instead of throwing.
     */
    private Boolean deleteStep(Context context, Node children)
    {
        try {
            
            NodeList nlist = children.getChildNodes();
            Node elm = null;
            if (nlist != null) {
                elm = XmlTableUtil.getChildNode(nlist, "id", refuid, true);
                children.removeChild(elm);
            }
            return true;
        } catch (Exception ex) {
            System.out.println("@ERROR : FAILED DELETING STEP " );
            return false;
        }
    }
    
    /**
     * Uses the children node cached by an earlier init; it puts newnode where the step with id
     * refuid stood.
     */
    public Boolean replaceStep(Context context, Node newnode)
    {
        try {
            NodeList nlist = children.getChildNodes();
            Node elm = null;
            if (nlist != null){
                elm = XmlTableUtil.getChildNode(nlist, "id", refuid, true);
                children.replaceChild(newnode, elm);
            }
            return true;
        } catch (Exception ex) {
            System.out.println("@ERROR : FAILED DELETING STEP " );
            return false;
        }
    }
    
    /**
     * Swaps the whole top-level SequenceFlows container; the seqflow field keeps pointing at the
     * detached old node afterwards.
     */
    public Boolean replaceSequenceFlow(Context context, Node newnode)
    {
        try {
        	seqflow.getParentNode().replaceChild(newnode, seqflow);
            return true;
        } catch (Exception ex) {
            System.out.println("@ERROR : FAILED DELETING STEP " );
            return false;
        }
    }
    

    /**
     * Places the new FlowItem next to refuid in Children. For "addBelow", insertBefore with a null
     * next sibling appends, so adding below the last child works. Any other action builds the node
     * and sets uid and flowItem but inserts nothing, and still returns true.
     */
    private Boolean addStep(Context context, Node children)
    {
        try {

            Element elm = null;
            Element node = null;
            elm = W3CUtil.findElement(children, "FlowItem[@id='" + refuid + "']");
            node = createFlowItem(null);
            flowItem = node; //return the new create node
            if ("addAbove".equals(action)) {
                children.insertBefore(node, elm);
            }
            else if ("addBelow".equals(action)) {

                children.insertBefore(node, elm.getNextSibling());
            }
            return true;
        } catch (Exception ex) {
            System.out.println("@ERROR : FAILED CREATING STEP DEF"  );
            return false;
        }
    }

/*
 * <FlowItem description="" id="FunctionStepb3a7f531-50e4-4638-8817-60d18f2b5db6"
		name="OS Command" xsi:type="wfcmm:functionStepType">
		<StepConfig extensionLoadVersion="" extensionName="com.lanvebex.sma.adapter.OSCommand"
			extensionWrittenVersion="" />
		<ExecutionConfig>
			<Properties>
				<Property name="isExecutable" type="boolean">
					<Value>false</Value>
				</Property>
			</Properties>
		</ExecutionConfig>
	</FlowItem>

 */
    private Element createFlowItem(Element fi) throws Exception
    {
        // Builds a FlowItem with a StepConfig and an ExecutionConfig. A non-empty step input id
        // replaces the generated "FunctionStep"+UUID id.
        setExtensionName();
        uid = UUID.randomUUID().toString(); 
        uid = "FunctionStep"+uid;
        if(_stepInputId != null && !_stepInputId.isEmpty() && !_stepInputId.equals(""))
        {
            uid =_stepInputId; 
        }
    
        Element node = doc.createElement("FlowItem");	
        //Process Connector support start
        node.setAttribute("xsi:type", "wfcmm:functionStepType");
        // A ProcessConnector step becomes a process step with its own SequenceFlows and Children.
        // These hold one runSubFlowStep child, and the step's firstChildID and the open link's
        // fromFlowItemID both name that child.
        if(extKind != null && !extKind.isEmpty() && extKind.equalsIgnoreCase("ProcessConnector"))
        {
            node.setAttribute("xsi:type", "wfcmm:processStepType");
            uid ="ProcessStep"+UUID.randomUUID().toString();
            if(_stepInputId != null && !_stepInputId.isEmpty() && !_stepInputId.equals(""))
            {
                uid =_stepInputId; 
            }
            String firstChildId ="RunSubFlowStep"+UUID.randomUUID().toString();
            node.setAttribute("firstChildID", firstChildId);
            
            Element seqFlow= doc.createElement("SequenceFlows");
            Element seqF= doc.createElement("SequenceFlow");
            seqF.setAttribute("executionMode", "always");
            seqF.setAttribute("fromFlowItemID", firstChildId);
            
            node.appendChild(seqFlow);
            seqFlow.appendChild(seqF);
            
            Element children= doc.createElement("Children");
            Element ch= doc.createElement("FlowItem");
            ch.setAttribute("xsi:type", "wfcmm:runSubFlowStepType");
            ch.setAttribute("name", "Outer-Subflow");
            ch.setAttribute("id", firstChildId);
            ch.setAttribute("description", "");
            children.appendChild(ch);
            node.appendChild(children);
         }
      //Process Connector support end
        node.setAttribute("name", _stepName);
        node.setAttribute("description", "");
        node.setAttribute("id", uid);
        

        Element config = doc.createElement("StepConfig");
        config.setAttribute("extensionLoadVersion", "");
        config.setAttribute("extensionWrittenVersion", "");
        config.setAttribute("extensionName", extName);

        Element execOption = doc.createElement("ExecutionConfig");

        // isExecutable and timeout each add their own Properties block to ExecutionConfig, while
        // the pause flags go as attributes on the FlowItem itself.
        setExeOptIsExecutable(execOption);
        setExeOptPauseBeforeAfter(node);
        setExeOptTimeout(execOption);
      
        // The descriptor stream must be set beforehand. Its root's Properties are deep-copied into
        // this document with importNode; when it has none, an empty Properties element is used
        // instead.
        descp =XmlTableUtil.parseInputStream(filestream);
        Element props =  W3CUtil.getChildElement(descp.getDocumentElement(), "Properties");
        
        
        Node propertiesNode = null;
        if (props != null) {
            propertiesNode = doc.importNode(props, true);
        } else {
            propertiesNode = doc.createElement("Properties");
        }
        
        config.appendChild(propertiesNode);
        node.appendChild(config);
        node.appendChild(execOption);
        return node;
    }
    
    /**
     * Finds the link leaving refuid and rebuilds the chain around it according to action; any
     * failure along the way is reported as false.
     */
    private Boolean correctSeqFlow(Context context, Node seqdef)
    {
        try {
            Element from_element = W3CUtil.findElement(seqdef, "SequenceFlow[@fromFlowItemID='" + refuid + "']");
            buildSeqNode(seqdef, from_element);
            return true;
        } catch (Exception ex) {
           System.out.println("@ERROR : FAILED CORRECTING STEP DEF");
            return false;
        }
    }

    /**
     * The new link always gets executionMode "always". addAbove and addBelow insert it into the
     * chain, while for "delete" it is built but never inserted.
     */
    private Element buildSeqNode(Node seqdef, Node curNode) throws Exception
    {
        
        Element new_element = doc.createElement("SequenceFlow");
        new_element.setAttribute("executionMode", "always");
        
        if ("addAbove".equals(action)) {
            addAbove(seqdef, new_element, curNode);
        }
        else if ("addBelow".equals(action)) {
            addBelow(seqdef, new_element, curNode);
        }
        else if ("delete".equals(action)) {
            updateSeqFlows_delete(seqdef, new_element, curNode);
        }
        return new_element;
    }

    
    /**
     * Inserts uid into the chain just before refuid. If no link points to refuid, refuid was the
     * head: N→R is placed before R's link and the head flag is set. Otherwise the predecessor link
     * A→R becomes A→N and N→R is added.
     */
    private void addAbove(Node seqdef, Element new_element, Node curNode) throws Exception
    {
        Element to_element = W3CUtil.findElement(seqdef, "SequenceFlow[@toFlowItemID='" + refuid + "']");
        
        if (to_element == null) {
            new_element.setAttribute("fromFlowItemID", uid);
            new_element.setAttribute("toFlowItemID", refuid);
            seqflow.insertBefore(new_element, curNode);
            firstElementchanged =true;
        }
        else
        {
            String toelm = "";
            try {
            	// getNamedItem returns null when the attribute is absent; the resulting exception
            	// is caught and read as an empty target.
            	toelm = curNode.getAttributes().getNamedItem("toFlowItemID").getNodeValue();
            } catch (Exception e) {
                toelm = "";    
            }
            
            // refuid is the tail, because its link has no target: after repointing the
            // predecessor, R's open link and then N→R are moved to the end of SequenceFlows.
            if("".equals(toelm)){
                // This is a case when there is only one step in the sequence
            	setAttributeOnNode(to_element, "toFlowItemID", uid);
                new_element.setAttribute("fromFlowItemID", uid);
                new_element.setAttribute("toFlowItemID", refuid);
                Node curNodeTemp = curNode;
                seqflow.removeChild(curNode);
                seqflow.appendChild(curNodeTemp);
                seqflow.appendChild(new_element);
            }else{
            	setAttributeOnNode(to_element, "toFlowItemID", uid);
            	new_element.setAttribute("fromFlowItemID", uid);
            	new_element.setAttribute("toFlowItemID", refuid);
            	seqflow.insertBefore(new_element, curNode);
            }
            
        }
    }

    /**
     * Inserts uid just after refuid; the head never changes here, so the flag stays unset. Both
     * outer branches handle the tail case and the middle case in the same way.
     */
    private void addBelow(Node seqdef, Element new_element, Node curNode) throws Exception
    {
        Element to_element = W3CUtil.findElement(seqdef, "SequenceFlow[@toFlowItemID='" + refuid + "']");
        if (to_element == null) {
            String toelm = "";
            try {
            	toelm = curNode.getAttributes().getNamedItem("toFlowItemID").getNodeValue();
            } catch (Exception e) {
                toelm = "";    
            }
            // refuid is the tail: R's link gains toFlowItemID=N, and a new open link from N is
            // placed before R's link at the end.
            if("".equals(toelm))
            {
            	addAttributeOnNode(curNode, "toFlowItemID", uid);
                Node curtemp = curNode;
             	new_element.setAttribute("fromFlowItemID", uid);
             	if(curNode!=null)seqflow.removeChild(curNode);
             	if(new_element!=null)seqflow.appendChild(new_element);
             	if(curtemp!=null)seqflow.appendChild(curtemp);
            }else
            {
            	
            	// With R→B, B→C, the lookup finds B's outgoing link, whose from id is B again. R→B
            	// becomes R→N, and N→B is inserted before B→C.
            	String fromelem = curNode.getAttributes().getNamedItem("toFlowItemID").getNodeValue();
                Node fromelemNod =  XmlTableUtil.getNodeInDocUsingXPATH(seqdef,
                        "SequenceFlow[@fromFlowItemID='" + fromelem+ "']");
                String fromelem1 = fromelemNod.getAttributes().getNamedItem("fromFlowItemID").getNodeValue();
                setAttributeOnNode(curNode, "toFlowItemID", uid);
                new_element.setAttribute("fromFlowItemID", uid);
                new_element.setAttribute("toFlowItemID",fromelem1);
                seqflow.insertBefore(new_element,fromelemNod );
            }
        }
        else
        {
            
            String toelm = "";
            try {
            	toelm = curNode.getAttributes().getNamedItem("toFlowItemID").getNodeValue();
            } catch (Exception e) {
                toelm = "";    
            }
            // Same tail case as above, reached when refuid has a predecessor.
            if("".equals(toelm))
            {
            	addAttributeOnNode(curNode, "toFlowItemID", uid);
                Node curtemp = curNode;
             	new_element.setAttribute("fromFlowItemID", uid);
             	seqflow.removeChild(curNode);
             	seqflow.appendChild(new_element);
             	seqflow.appendChild(curtemp);
            }else
            {
            	
            	// Same middle case as above: R→B becomes R→N, and N→B is inserted before B's own
            	// link.
            	String fromelem = curNode.getAttributes().getNamedItem("toFlowItemID").getNodeValue();
                Node fromelemNod =  XmlTableUtil.getNodeInDocUsingXPATH(seqdef,
                        "SequenceFlow[@fromFlowItemID='" + fromelem+ "']");
                String fromelem1 = fromelemNod.getAttributes().getNamedItem("fromFlowItemID").getNodeValue();
                setAttributeOnNode(curNode, "toFlowItemID", uid);
                new_element.setAttribute("fromFlowItemID", uid);
                new_element.setAttribute("toFlowItemID", fromelem1);
                seqflow.insertBefore(new_element,fromelemNod );
            }
        }
    }

    /**
     * Removes refuid's outgoing link and bridges the gap. If nothing points to refuid, it was the
     * head: its successor's id goes into uid and the head flag is set. If refuid has no successor
     * in that case, uid keeps its earlier value.
     */
    private void updateSeqFlows_delete(Node seqdef, Element new_element, Node curNode) throws Exception
    {
        Node to_element = W3CUtil.findElement(seqdef, "SequenceFlow[@toFlowItemID='" + refuid + "']");
        String elm = "";
        if (to_element == null)
        {
        	seqflow.removeChild(curNode);
        	firstElementchanged = true;
        	try{uid = curNode.getAttributes().getNamedItem("toFlowItemID").getNodeValue();} catch(Exception e){}
        }else{
        
            try {
            	elm = curNode.getAttributes().getNamedItem("toFlowItemID").getNodeValue();
            } catch (Exception e) {
                elm = "";    
            }
            // refuid was the tail: the predecessor's link loses toFlowItemID and becomes the new
            // open tail.
            if("".equals(elm))
            {
            	to_element.getAttributes().removeNamedItem("toFlowItemID");
            	seqflow.removeChild(curNode);
            }else{
            	// Middle case: A→R plus R→B collapse into A→B.
            	setAttributeOnNode(to_element, "toFlowItemID",curNode.getAttributes().getNamedItem("toFlowItemID").getNodeValue());
            	seqflow.removeChild(curNode);
           }
        }

        
    }
    
    /**
     * Writes the same uid to both firstChildID and mainFlowItemID, but only after a head change;
     * otherwise it leaves both untouched and returns true.
     */
    private Boolean correctWorkFlow(Context context, Node workflow) {
		
    	if(firstElementchanged){
	    	try {
	    		 setAttributeOnNode(workflow, "firstChildID",uid);
	             setAttributeOnNode(workflow, "mainFlowItemID", uid);
				return true;
			} catch (Exception e) {
				System.out.println("Failed setting main child id");
				return false;
			}
    	}
    	return true;
	}
    
	/**
	 * Replaces an attribute by removing it first; removeNamedItem throws when the attribute is
	 * absent, and that is ignored. A null or empty name only tries the removal, and every other
	 * failure, including a null node, is swallowed silently.
	 */
	private void setAttributeOnNode(Node n, String name, String value) {
        try {
            NamedNodeMap nnm = n.getAttributes();
           
            try {
                // we need to first remove it
                nnm.removeNamedItem(name); 
            } catch (Exception e) {
            	//nothing to remove
            }

            if (name != null && name.length() > 0) {
                Node attr = doc.createAttribute(name);
                attr.setNodeValue(value);
                nnm.setNamedItem(attr);
            }
        } catch (Exception e) {
        }
    }
	
	/**
	 * Adds the attribute without removing it first; setNamedItem replaces any attribute of the
	 * same name. Errors are swallowed.
	 */
	private void addAttributeOnNode(Node n, String name, String value) {
        try {
            NamedNodeMap nnm = n.getAttributes();
           
            Node attr = doc.createAttribute(name);
            attr.setNodeValue(value);
            nnm.setNamedItem(attr);
            
        } catch (Exception e) {
        }
    }

  

    /**
     * Writes an isExecutable property only when the skip value is non-empty and not "true"
     * (ignoring case); for example "false" yields a Properties block whose Value is false.
     */
    private void setExeOptIsExecutable(Element prop)
            throws Exception {
        if (_skip == null || "".equals(_skip)) {
            return;
        }
        if ("true".equalsIgnoreCase(_skip)) {
            return;
        }

        HashMap attr = new HashMap();
        attr.put("name", "isExecutable");
        attr.put("type", "boolean");
        Node props = doc.createElement("Properties");
        props.appendChild(XmlTableUtil.createPropertyValueElement(doc, _skip, attr));
        prop.appendChild(props);
    }

   
    /**
     * Writes a timeout property of type integer only for a non-zero value; for example a timeout
     * set as "30" is written as 30000.
     */
    private void setExeOptTimeout(Element prop)
            throws Exception {
        if (_timeout == null || "".equals(_timeout)) {
            return;
        }
        if("0".equals(_timeout)) return;

        HashMap attr = new HashMap();
        attr.put("name", "timeout");
        attr.put("type", "integer");

        Node props = doc.createElement("Properties");
        props.appendChild(XmlTableUtil.createPropertyValueElement(doc, _timeout, attr));
        prop.appendChild(props);
    }
    /**
     * Receives the FlowItem, not ExecutionConfig. Only the exact, case-sensitive string "true"
     * adds pauseBefore or pauseAfter.
     */
    private void setExeOptPauseBeforeAfter(Element prop)
            throws Exception {
        NamedNodeMap nnm = prop.getAttributes();
        if( _pauseBefore!=null && "true".equals(_pauseBefore)){
        		Node attr = doc.createAttribute("pauseBefore");
        		attr.setNodeValue(_pauseBefore);
        		nnm.setNamedItem(attr);
        }
        if( _pauseAfter!=null && "true".equals(_pauseAfter)){
        		Node attr = doc.createAttribute("pauseAfter");
        		attr.setNodeValue(_pauseAfter);
        		nnm.setNamedItem(attr);
        }
    }

    /**
     * Searches any depth under Implementations, so nested steps are found as well. The command
     * options text is parsed as XML and its root's relationId is returned; parse errors give null,
     * and an absent attribute gives "" as DOM getAttribute does.
     */
    public String getOSCommandLinkId(Context context,String stepId) throws Exception
    {
    	init(context);

    	String relationId = null;
    	Element step = W3CUtil.findElement(Workflow, ".//FlowItem[@id='"+ stepId +"']");
    	if(step!=null){
    		 Element prop = W3CUtil.findElement(step, "StepConfig/Properties/Property[@name='PredefinedCommandOptions']/Value");
    		 if(prop!=null){
    			String COzoneStr = W3CUtil.getTextContent(prop);
    			if(COzoneStr!=null && COzoneStr.length()>0) {
    				try{ 
    					Document re = W3CUtil.loadXml(COzoneStr);
    					Element reEle = re.getDocumentElement();//valueListElement
    					if(reEle!=null){
        					relationId = reEle.getAttribute("relationId");
        				}
    				}catch(Exception e){
    					
    				}
    			}
    		 }
    	}
    	return relationId;
	}
    
    /**
     * Disconnects the objects, connectors and attribute groups referenced by the rules of the given step.
     * @param context
     * @param stepId
     * @throws Exception
     */
    public void processReferencesInStep(Context context,String stepId) throws Exception
    {
    	// Reloads the definition, so these calls look at the stored state rather than at unsaved
    	// edits.
    	init(context);
    	
    	Element step = W3CUtil.findElement(Workflow, ".//FlowItem[@id='"+ stepId +"']");
    	if(step!=null){
    		Element prop = W3CUtil.findElement(step, "StepConfig/Properties/Property[@name='rules']/Value");
    		if(prop==null)return;
    		
    		String rules = XmlTableUtil.getNodeCDATASectionText(prop);
    		if(rules==null || rules.trim().length()<=0)return;
    		
    		// A substring check skips parsing when none of the three reference kinds can be
    		// present; each Rule element is then handled on its own, and each non-blank attribute
    		// triggers its own disconnect.
    		if(rules.contains("referenceId") || rules.contains("dataHandler") || rules.contains("attributeGroups")) {
    			Document re = W3CUtil.loadXml(rules);
    			Element reEle = re.getDocumentElement();
    			
    			List<Element> ruleChildList = W3CUtil.getChildElements(reEle, "Rule");
    			
    			for(Element rulelist: ruleChildList) {
    				Map ruleList = W3CUtil.getAttributes(rulelist);
    				
    				String refId = (String) ruleList.get("referenceId");
    				String dataHandler = (String) ruleList.get("dataHandler");
    				String attributeGrps = (String) ruleList.get("attributeGroups");
    				
    				if(refId!=null&& refId.trim().length() >0) {
    					activity.disconnectReferencedObject(context, refId);
    				}
    				if(dataHandler!=null && dataHandler.trim().length()>0) {
    					SlmUtil.disconnectConnector(context, actId, dataHandler);
    				}
    				if(attributeGrps!=null && attributeGrps.trim().length()>0) {
    					XmlTableUtil.removeAttributeGroupsSimDataConnection(context, actId, attributeGrps);
    				}
    			}
    			
    		}
    	}
    }
    
    /**
     * Unlike getOSCommandLinkId, this path reaches only top-level steps. It blanks the command
     * settings, resets commandType to "Command", and saves only when the step is found.
     */
    public String clearOSCommandProperties(Context context,String stepId) throws Exception
    {
    	String linkId = null;
    	init(context);
    	Element step = W3CUtil.findElement(Workflow, "Workflow/Children/FlowItem[@id='"+ stepId +"']");
    	if(step!=null){
    		Element prop = W3CUtil.findElement(step, "StepConfig/Properties/Property[@name='PredefinedCommandOptions']/Value");
    		if(prop!=null){
    			// The options value is emptied and then given an empty CDATA section.
    			W3CUtil.setTextContent(prop, "", true);
    			prop.appendChild(doc.createCDATASection(""));
    		}
    		
    		 prop = W3CUtil.findElement(step, "StepConfig/Properties/Property[@name='command']/Value");
    		 if(prop!=null){
    		  W3CUtil.setTextContent(prop, "");
    		 }
    		 
    		 prop = W3CUtil.findElement(step, "StepConfig/Properties/Property[@name='intpName']/Value");
    		 if(prop!=null){
    		 W3CUtil.setTextContent(prop, "");
    		 }
    		 
    		 prop = W3CUtil.findElement(step, "StepConfig/Properties/Property[@name='commandType']/Value");
    		 if(prop!=null){
    		 W3CUtil.setTextContent(prop, "Command");
    		 }
    		 
    		 W3CUtil.saveXMLIntoAttribute(context, activity, "Definition", doc);
    	}
    	return linkId;
    }
    
    /**
     * Does not call init, so doc, seqflow and _firstChildID must already be loaded. moveUp swaps
     * the step with its predecessor, and moveDown swaps it with its successor. Moving the head up
     * or the open tail down finds no partner, returns false and saves nothing.
     */
    public boolean moveSteps(Context context)throws Exception
    {
    	boolean isMoveRequired = false;
    	
    	String fromId="";
    	String toId="";
    	if("moveUp".equalsIgnoreCase(action)){
    		Element  ele=W3CUtil.findElement(seqflow, "SequenceFlow[@toFlowItemID='" + _stepId + "']");
            if(ele!=null){
            	toId=_stepId;
                fromId =ele.getAttribute("fromFlowItemID");
                isMoveRequired =true;
            }else{
            	isMoveRequired=false;
            }
    	}
    	else if("moveDown".equalsIgnoreCase(action)){
    		Element  ele=W3CUtil.findElement(seqflow, "SequenceFlow[@fromFlowItemID='" + _stepId + "']");
            if(ele!=null){
                fromId =_stepId;
                toId=ele.getAttribute("toFlowItemID");
                isMoveRequired =(toId!=null && !"".equals(toId));
            }else{
            	isMoveRequired=false;
            }
    	}
    	
    	if(isMoveRequired){
    		HashMap map=new HashMap();
	    	map.put("fromFlowItemId", fromId);
	        map.put("toFlowItemId", toId);
	        isMoveRequired=updateSeqFlows_move(map);
    	}
    	if (isMoveRequired){
        	W3CUtil.saveXMLIntoAttribute(context, activity, "Definition", doc);
        }
    	
    	return isMoveRequired;
    }
    
    /**
     * Swaps the two adjacent ids in every link, leaving the FlowItem order in Children as it was.
     * For A→B, B→C, C with B moved down, the result is A→C, C→B, B.
     */
    private boolean updateSeqFlows_move(HashMap hashmap) throws Exception
    {
    	boolean aFlag = false;
    	String elm = "";
    	String element = "";
    	String xpathWorkflow = "Workflow";

        Element workflow = W3CUtil.findElement(Workflow, xpathWorkflow);

        if ("moveDown".equalsIgnoreCase(action)||"moveUp".equalsIgnoreCase(action)) {
            String step_id = (String) hashmap.get("fromFlowItemId");
            String new_step_id = (String) hashmap.get("toFlowItemId");
            // When the moved-from step was the head, only firstChildID is updated; mainFlowItemID
            // is left as it was.
            if(step_id.equalsIgnoreCase(_firstChildID)){
        		workflow.setAttribute("firstChildID", new_step_id);
        	}
            String temptoelm="";
            String temptoelmnod="";
            
            List<Element> nodeList = W3CUtil.findElements(seqflow, "SequenceFlow");
            
            for(Element ele: nodeList){
            	
                String tempFroelmnod=ele.getAttribute("fromFlowItemID");
                
                // Both tests use the value read before either write, so one link is never swapped
                // twice.
                if (tempFroelmnod.equalsIgnoreCase(step_id))
                	ele.setAttribute("fromFlowItemID",new_step_id);
                if (tempFroelmnod.equalsIgnoreCase(new_step_id))
                	ele.setAttribute("fromFlowItemID",step_id);
                
                temptoelmnod=ele.getAttribute("toFlowItemID");
                if(temptoelmnod!=null && temptoelmnod.equalsIgnoreCase(new_step_id))
                	ele.setAttribute("toFlowItemID",step_id);
                if(temptoelmnod!=null && temptoelmnod.equalsIgnoreCase(step_id))
                	ele.setAttribute("toFlowItemID",new_step_id);
            	
            }
            aFlag = true;
        }

        return aFlag;
    }
    
    
    
    /**
     * Looks only at top-level steps, by absolute path; it returns null until a method has loaded
     * doc.
     */
    public Element getFlowItemByID(String id) throws Exception
    {
        if (doc == null) {
            return null;
        }

        String xpath = "/FlowItem"+"/"+IMPL+"/Workflow"+"/"+CHILDREN+"/FlowItem"+"[@id='"+id+"']";

        return W3CUtil.findElement(doc, xpath);
    }
    
    public String getFlowItemExtensionName(String id) throws Exception
    {
       Element FlowItem = getFlowItemByID(id);
       return W3CUtil.findElement(FlowItem, "./StepConfig").getAttribute("extensionName");
    }
    
    public List<Element> getFlowItems() throws Exception
    {
        if (doc == null) {
            return null;
        }

        String xpath = "/FlowItem"+"/"+IMPL+"/Workflow"+"/"+CHILDREN+"/FlowItem";
        
        return W3CUtil.findElements(doc, xpath);
    }
    
    /**
     * Returns the last FlowItem in Children document order, which is not necessarily the tail of
     * the link chain after moves.
     */
    public Element getLastFlowItem() throws Exception
    {
        if (doc == null) {
            return null;
        }

        String xpath = "/FlowItem"+"/"+IMPL+"/Workflow"+"/"+CHILDREN+"/FlowItem";
        
        List<Element> items = W3CUtil.findElements(doc, xpath);
        if(items==null || items.isEmpty()){
        	return null;
        }else{
        	return items.get(items.size()-1);
        }
    }
    
    public void setFlowItemByID(String id, Element element) throws Exception
    {
        if (doc == null) {
            return ;
        }
        
        if (element == null) {
            return ;
        }
        
        String xpath = "/FlowItem"+"/"+IMPL+"/Workflow"+"/"+CHILDREN+"/FlowItem"+"[@id='"+id+"']";

        Element targetElement = W3CUtil.findElement(doc, xpath);
        
        if(targetElement!=null){
        	
        	// An element from another document must be imported, as a deep copy, before it can
        	// replace a node here.
        	if (element.getOwnerDocument()!=doc) {
				element = (Element) doc.importNode(element, true);
			}
        	
            targetElement.getParentNode().replaceChild(element, targetElement);
        }

        return ;
    }
    
    /**
     * Writes the current in-memory document, so a method that loads doc must run first.
     */
    public void saveDefinition(Context context) throws Exception
    {
        W3CUtil.saveXMLIntoAttribute2(context, activity, "Definition", doc);
    }
}
