/*
 * Exposes extension descriptor XML documents to widgets as flat MapLists. getExtensionDescriptor
 * flattens the descriptor of one named extension. getExtensionDescriptorSearch walks every
 * extension listed by ExtensionLibrary, keeps those whose descriptor matches the requested tag and
 * value through searchDescriptor, and flattens each match under a level-0 extensionName row.
 * getDataFromXML does the flattening depth first, one map per element. Both public methods print
 * exceptions and return the rows collected so far instead of throwing.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.ServiceBase;
import com.lanvebex.smaslm.common.util.DebugUtil;
import com.lanvebex.smaslm.common.util.ExtensionLibrary;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import matrix.db.Context;
import matrix.db.JPO;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExtensionDescriptorService {

	
	public MapList getExtensionDescriptor(Context context, String[] args) {
		MapList returnFinalList = new MapList();

		 try {
				Map programMap = (Map) JPO.unpackArgs(args);
				DebugUtil.dumpObject("programMap", programMap);
		 
			 Map requestMap = (Map) programMap.get("JPO_WIDGET_ARGS");
			 String currentExtensionName = ServiceBase.getArgStr(requestMap, "extensionName");
			 Document docDescriptor = ExtensionLibrary.getUpdatedInstance().getExtDescriptorDocument(currentExtensionName);
			 Node rootNode = docDescriptor.getDocumentElement();
			 int level = 0;
			 // The root element is emitted at level 0, and its child elements at levels 1, 2 and
			 // so on.
			 getDataFromXML(rootNode, level, returnFinalList);
		 }catch (FoundationException e) {
			  System.out.print("Exception in getExtensionDescriptor");
			  e.printStackTrace();
		}catch(Exception exp) {
			exp.printStackTrace();
		}
		 return returnFinalList;
	}
	
	public MapList getExtensionDescriptorSearch(Context context, String[] args) throws Exception {
		MapList returnFinalList = new MapList();
		String currentExtensionName = null;

		 try {
				
				Map programMap = (Map) JPO.unpackArgs(args);
				DebugUtil.dumpObject("programMap", programMap);
	
		  Map requestMap = (Map) programMap.get("JPO_WIDGET_ARGS");
		  String tag = ServiceBase.getArgStr(requestMap, "tag");
		  // A missing or empty tag ends the search at once; the FoundationException is caught
		  // below, and an empty list is returned.
		  if(tag == null || tag.length() < 1) {
			  throw new FoundationException("Tag value is missing");
		  }
		  String attribute = ServiceBase.getArgStr(requestMap, "attribute");
		  String attributeValue = ServiceBase.getArgStr(requestMap, "attrValue");
		  String value = ServiceBase.getArgStr(requestMap, "value");
	
		  List<String> extList = (List<String>) (List) ExtensionLibrary.getUpdatedInstance().getExtensionsList();
		  // An exception for one extension is caught outside this loop, so it stops the search,
		  // and later extensions are not examined; the printed message names the extension that
		  // failed.
		  for(String extensionName : extList) {
			  currentExtensionName = extensionName;
			  Document docDescriptor = ExtensionLibrary.getUpdatedInstance().getExtDescriptorDocument(currentExtensionName);
			  boolean isMatch = searchDescriptor(docDescriptor, attribute, attributeValue, tag, value);
			  if(isMatch) {
				  // Each match adds an extensionName row at level 0 and then its descriptor from
				  // level 1, so the rows of several extensions follow one another in one list.
				  Map LevelMap = new HashMap();
				  LevelMap.put("level", "0");
				  LevelMap.put("tag", "extensionName");
				  LevelMap.put("value", currentExtensionName);
				  returnFinalList.add(LevelMap);
				  Node rootNode = docDescriptor.getDocumentElement();
				  int level = 1;
				  getDataFromXML(rootNode, level, returnFinalList);
			  }
		  }
		 }catch (FoundationException e) {
			 e.printStackTrace();	
		}catch(Exception exp) {
			System.out.println(currentExtensionName +" : "+exp.getMessage());
		}
		 return returnFinalList;
	}
	
	/**
	 * Returns whether the text of the element found for tag, optionally filtered by attribute,
	 * equals value with case and surrounding whitespace ignored; any exception gives false.
	 */
	private boolean searchDescriptor(Document docDescriptor,
			String attribute, String attrValue, String tag, String value ) throws XPathExpressionException {
			try {
				Node node;
				String attrVAlues="";
			if(attribute == null || attribute.length() < 1) {
				
				// With no attribute the XPath is .//tag; with one it is
				// .//tag[@attribute='attrValue']. For example, tag Type, attribute name and
				// attrValue x give .//Type[@name='x'].
				node = W3CUtil.findElement(docDescriptor, ".//" + tag);
			}else {
				node = W3CUtil.findElement(docDescriptor, ".//" + tag + "[@" + attribute + "='" + attrValue +"']");
			}
			attrVAlues = W3CUtil.getTextContent(node).trim();
		
			// Multi-line content matches if any of its lines matches
			if(attrVAlues.contains("\n")){
				// For the text "A\n b" and the value "b", the second line trims to b and matches.
				String[] attrList = attrVAlues.split("\n");
				for(String tmpValue : attrList) {
					if(tmpValue.trim().equalsIgnoreCase(value)) {
						return true;
					}
				}
				return false;
				
			}else if(!attrVAlues.equalsIgnoreCase(value)) {
				return false;
			}
			return true;
			}catch(Exception exp) {
				return false;
			}
	}
	
	 
    /**
     * Adds one map for node, then recurses into each element child at level + 1, so rows come in
     * document order with each parent before its children.
     */
    public void getDataFromXML(Node node, int level, MapList finalList) {
		Map LevelMap = new HashMap();
		// Text is recorded for Value elements and for nodes with at most one child node. Elements
		// with more children get no value key, since their text would join that of all
		// descendants.
		if(node.getNodeName().equalsIgnoreCase("Value")) {
			LevelMap.put("value", node.getTextContent());
		}else if (node.getChildNodes().getLength() <= 1){
			LevelMap.put("value", node.getTextContent());
		}
		LevelMap.put("level", String.valueOf(level));
		LevelMap.put("tag", node.getNodeName());
		
		 // Attributes are stored as the string form of a HashMap, such as {name=x, id=1}, with no
		 // guaranteed order.
		 if (node.getAttributes().getLength() > 0) {
			 Map attributeMap = new HashMap();
			 try {
			 for (int i = 0; i < node.getAttributes().getLength(); i++) {
				 attributeMap.put(node.getAttributes().item(i).getNodeName(), node.getAttributes().item(i).getNodeValue());
				}
			 LevelMap.put("attributes", attributeMap.toString());
			 }catch(Exception e) {
				 System.out.println("Exception in getDataFromXML");
			 }
		 }
		 
		
		 
		 finalList.add(LevelMap);		 
		 
		 new HashMap();
		 NodeList nodesList = node.getChildNodes();
		 for (int i = 0; i < nodesList.getLength(); i++) {
			 Node is = nodesList.item(i);
			 // Only element children are recursed into; text, comment and other node types are
			 // skipped.
			 if(is.getNodeType() == Node.ELEMENT_NODE) {
				 getDataFromXML(is, level +1, finalList);
			 }
			}
	}
}
