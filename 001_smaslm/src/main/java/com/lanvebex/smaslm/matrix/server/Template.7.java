package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.common.util.MessageServices;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.web.ErrorUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

/**
 * Template instantiation service. The field templateId must be set before instantiate is called,
 * because the new object is connected to it and history is written on it.
 */
public class Template extends DomainObject implements SimulationConstants
{
	/**
	 * Id of the template object that new objects are connected to through the Simulation Template
	 * relationship.
	 */
	public String templateId;

	/******************************************************************************
	 * instantiate
	 * <p>
	 * Instantiates the selected template: copies the object, applies the entered
	 * values, clones or reconnects content and documents, and rewires the related
	 * data connections.
	 *
	 * @return the id of the newly instantiated object.
	 * @throws Exception if operation fails
	 ******************************************************************************/
	public String instantiate(Context context,MapList instantiateData,boolean cloneDummyDoc ) throws IllegalArgumentException, FrameworkException, Exception
	{
		Map policyData = (Map)instantiateData.get(4);
		Map objectData = (Map)instantiateData.get(0);
		String objectId = (String)objectData.get("objectId");
		DomainObject domObj = DomainObject.newInstance(context,objectId);
		domObj.open(context);
		boolean isDocTemplate = domObj.isKindOf(context,TYPE_SIMULATION_DOCUMENT);
		domObj.close(context);
		String policyName = (String)policyData.get("value");
		
		// Document templates take their own path and return before any transaction is opened here.
		if (isDocTemplate) {
			return instantiateForDocTemplates(context,instantiateData,policyName);	
		}
		
		else {
		String mqlCommand =  "";
		boolean objectBased = false;
		String accessValue = null;
		// Everything from the copy to the history entry runs in one transaction. Any exception
		// aborts it and is rethrown, so a failed instantiation leaves no partial copy.
		ContextUtil.startTransaction(context, true);
		DomainRelationship dr = null;
		String newSimId;
		try {
		
		Map nameData = (Map)instantiateData.get(2);
		
		String title = (String)nameData.get("value");
		// The title is passed through the expression evaluator only when the row is flagged as
		// modified. The flag is then removed so the same row is not evaluated again.
		if(Boolean.parseBoolean((String)nameData.get("modified")))
		{
			title = ExpressionUtil.evaluate(context,objectId, title);
			nameData.remove("modified");
		}
		
		validateTitle(context,title);
		// The object name comes from the title plus a "-" separated suffix from getUniqueName. The
		// title itself is stored unchanged in the Title attribute.
		String newSimObjectName = SimulationUtil.getUniqueName(title, "-");
   		
   		((Map)instantiateData.get(4)).remove("modified"); 
   		String simPolicy = policyName;
   		
    	// The revision is taken from the target policy, not the source one, so the copy starts
    	// with the revision that policy expects.
    	String revision = domObj.getDefaultRevision(context, simPolicy);
    	String vaultName = context.getVault().getName();
    	// arguments of the document attribute modification, shared by all document attributes
    	String[] docAttrArgs = new String[3];
    	StringBuilder sb = new StringBuilder();
    	// Copies the source object under the new name and revision in the context vault, and
    	// returns only the new id.
    	sb.append("copy bus $1").append(" to $2 $3").append(" vault $4").append(" select $5 dump");
    	newSimId = MqlUtil.mqlCommand(context, sb.toString(), new String[]{objectId,newSimObjectName,revision,vaultName,"id"});
    	Simulation newSimulation = new Simulation(newSimId);
    	
    	//set the title on the new copied Simulation
    	newSimulation.setAttributeValue(context, ATTRIBUTE_TITLE, title);
    	
    	sb.setLength(0);
    	sb.append("mod bus $1").append(" policy $2");
    	// The policy is switched after the copy, because "copy bus" keeps the source policy.
    	MqlUtil.mqlCommand(context,sb.toString(),true,new String[]{newSimId, simPolicy});
    	
    	JPO.invoke(context,"jpo.simulation.AccessUtil",null,"autoPromoteToShared",new String[]{newSimId},null);

		// The source and copied ordered structures are paired by position later on, both for rows
		// and for the up-to-date flags. This relies on both lists coming back in the same order.
		MapList sourceStepsInfo = new Simulation(objectId).getOrderedStructure(context);
		MapList copySourceStepsInfo = new Simulation(newSimId).getOrderedStructure(context);
		org.w3c.dom.Document templateMappingDoc = getRawTemplateConnDefinitionDoc();
		Map sourceToClonedDocID = constructMappingDoc(context, sourceStepsInfo, copySourceStepsInfo, templateMappingDoc);
		HashMap<String, String> sourceSimIdMap = getSIMIdNWFIdMap(objectId, sourceStepsInfo);
		Map<String, String> copySimIdMap = getSIMIdNWFIdMap(newSimId, copySourceStepsInfo);
		Map<String, HashMap> attributesInfo = getSIMULATIONOwnedContentInfo(context, sourceSimIdMap);
		Map<String, HashMap> copySinOwnedContentInfo = getSIMULATIONOwnedContentInfo(context, copySimIdMap);
		ArrayList addClnContentList = new ArrayList<>(copySimIdMap.keySet());
		DomainObject clonedSimObject = new DomainObject(newSimId);
		
        // Map to keep track of routes to be added
        MapList routeList = new MapList();
        // Map to keep track of content objects to be cloned under the new object
        MapList addContentList = new MapList();

				// First pass: collects route rows, the Access choice and the rows marked for
				// cloning. Content must be cloned and routes assigned before the second pass,
				// because that pass looks up cloned content in addClnContentList.
				int size = instantiateData != null ? instantiateData.size() : 0;
				for (int g = 1; g < size; g++)
				{
					 Map iData = (Map)instantiateData.get(g);
					 String tempSyncAssist =(String)iData.get("syncAssist");
					//SYNCASSIST FOR ROUTE 
					if(tempSyncAssist!=null && tempSyncAssist.equals("Route")){
							 Map titleValue = new HashMap();
							 titleValue.put(iData.get("title"),iData.get("value"));
							 routeList.add(titleValue);
						 }
					 String chkVal = (String)iData.get("action");
					 if("Access".equalsIgnoreCase((String)iData.get("title")))
					 {
						 accessValue = (String)iData.get("value");
					 }
					if(chkVal != null &&  chkVal.equals("clone")) {
						addContentList.add(iData);
					}
				}
				
				executeRefDocCloneOperation(context, addContentList, newSimId, vaultName, addClnContentList, copySourceStepsInfo,
						"objectBased".equalsIgnoreCase(accessValue));
				assignRoutes(context, domObj, clonedSimObject, null, true, routeList, false);

        Map cloneDocMap = new HashMap();
        Map dummyDocMap = new HashMap();
        Map replacedRefDocMap = new HashMap();

        // Object of the copied structure the following values apply to
        String currentObjId = newSimId;

        // keep track of the ordering of the occurrences within the step node
        int index = -1;
        String group = null;
        String attrName = "";
        String attrValue = "";
        String attrDataType = "";
        String attrValueType = "";
        String attrDocumentId = "";
				
				// Second pass: rows arrive as a flattened tree. A level "0" row selects the
				// object, a level "1" row names the group, and deeper rows carry attribute values
				// for the current object and group.
				for (int g = 1; g < size; g++)
				{
					 Map iData = (Map)instantiateData.get(g);
					 String level = (String)iData.get("level");
					 String dataTitle = (String)iData.get("title");
                
					 if(dataTitle.equals("Target Location"))
					 {
						 continue;
					 }

					  // Object[level] information found
                    if("0".equals(level) && !"Step".equals(dataTitle) && !"Simulation Study".equals(dataTitle) )
					{
                        // Each level-0 row other than Step or Simulation Study moves to the next
                        // entry of the copied structure. For example, the first such row targets
                        // copySourceStepsInfo[0] and the second targets [1], so row order must
                        // match getOrderedStructure.
                        currentObjId = (String)((Map)copySourceStepsInfo.get(index+1)).get("id");
                        index++;
                    }
                    else
					 if("1".equals(level))
                     {
                    	 // Sets the group for all following value rows until the next level-1 row.
                    	 group = dataTitle;
                    	 continue;
                     }
                     else
					 { 
                         attrName = dataTitle;
                         attrValue = (String)iData.get("value");
                         String mandatory = (String)iData.get("mandatory");
                         boolean isMandatory = Boolean.parseBoolean(mandatory);
                         if(isMandatory && (null==attrValue || attrValue.length()==0)){
                             String arg2 = "P1";
                             String arg3 = attrName;
                             String key = "Error.Template.Instantiate.MissingMandatory";
                             String message = SimulationUtil.getI18NString(context,key,arg2,arg3);
                             throw new IllegalArgumentException(message);
                         }
                         boolean evaluateExpression = false;
                         evaluateExpression = Boolean.parseBoolean((String)iData.get("modified"));
                         // Unmodified rows keep the copied values. Only owned content is still
                         // recorded, so that later document attribute rows can find the clone that
                         // stands in for the source document.
                         if(!evaluateExpression)
                         {
                        	 if(group.equals("OwnedContent"))
                        		 cloneDocMap.put( attrValue,getMatchingClonedDoc((HashMap)attributesInfo.get(attrValue),copySinOwnedContentInfo,sourceToClonedDocID));
                          continue;
                         }
						

						if ("Title".equals(attrName)) {
							validateTitle(context, attrValue);
						}
                         if("Basic Information".equals(group)) {
                             
                        	 // For the policy row, attrValue is a policy name and is not
                        	 // expression-evaluated. The object is renamed to that policy's
                        	 // default revision before the policy itself is changed below.
                        	 boolean isPolicy = "policy".equalsIgnoreCase(attrName);
                             boolean isAccess = "Access".equalsIgnoreCase(attrName);
                             if(!isPolicy)
                             {
                             	attrValue = ExpressionUtil.evaluate(context, currentObjId, attrValue);
                             }
                          	 else
                          	 {
	                        		 String targetRev = DomainObject.newInstance(context,currentObjId).getDefaultRevision(context,attrValue);
	                        		 // Output has the form "name|revision". For example, "Sim-1|A"
	                        		 // splits at the first pipe into name "Sim-1" and revision
	                        		 // "A".
	                        		 String revName = MqlUtil.mqlCommand(context, "print bus $1 select $2 revision dump $3",new String[]{currentObjId,"name","|"});
	                        		 int pipeIndex = revName.indexOf("|");
	                        		 String name = revName.substring(0,pipeIndex);
	                        		 revName = revName.substring(pipeIndex+1);
	                        		 if(!targetRev.equals(revName))
	                        			 MqlUtil.mqlCommand(context, "mod bus $1 name $2 revision $3",new String[]{currentObjId,name,targetRev});
                          	 }
                             if(!isAccess)
                             {
								if("description".equalsIgnoreCase(attrName)){
									
									DomainObject newSimDomObject = new DomainObject();
									newSimDomObject.setId(currentObjId);
									newSimDomObject.setDescription(context,attrValue);
									
								} else {
									// The boolean argument is true only for the policy row, which
									// asks MqlUtil to run this modification in its alternate mode.
									// All other basic fields use the plain form.
									MqlUtil.mqlCommand(context,"mod bus $1 $2 $3",isPolicy,new String[]{currentObjId,attrName,attrValue} );
								}
                            }
                            else
                            {
								// Access is not written to the object. An objectBased choice only
								// sets a flag used after commit.
								if("objectBased".equalsIgnoreCase(attrValue))
								{
									objectBased = true;
								}
                            }
                         } else if("Attributes".equals(group)) {
                             
                            attrValue = ExpressionUtil.evaluate(context, currentObjId, attrValue);
                            attrDataType = (String)iData.get("datatype");
                            attrValueType = (String)iData.get("valuetype");
                            attrValueType = (attrValueType==null)?"":attrValueType;
                            String attrMin = (String)iData.get("minimum"); 
                            String attrMax = (String)iData.get("maximum");
                            try
                            {
	    					 	String validationResult="";
	    					 	AttributeGroupEntity newSimObject = new AttributeGroupEntity(currentObjId);
	    						AttributeList al = new AttributeList();
	    						AttributeType attrTypeNew = new AttributeType(attrName);
	    						StringList strList = new StringList();
	    						// A single value is validated against its type and its min/max
	    						// range before any conversion. Mandatory rows are additionally
	    						// checked with ParameterUtil.
	    						if(attrValueType!=null && "singleval".equalsIgnoreCase(attrValueType))
	    						{	
	    							if(isMandatory){
	    								ParameterUtil.validateValue(context, attrDataType, attrValue, attrName);
	    							}
	    							validationResult = AttributeGroupsUtil.validateAttrDefault(context,attrName, attrDataType, attrValue, attrMin, attrMax,true);
	    							if(validationResult!=null && validationResult.length()>0)
	    								 throw new IllegalArgumentException(validationResult);
	    							
	    							// convert the date/time to the server format
	    							if("timestamp".equals(attrDataType) && attrValue != null && !attrValue.isEmpty()) {
	    								Date d = DateUtil.parseDate(context, attrValue);
										attrValue = DateUtil.formatServerDate(context,d);
										
										if (context.getLocale().getLanguage().equals(Locale.CHINESE.getLanguage()) || context.getLocale().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
		   			    				    attrValue = AttributeGroupsUtil.getDateInEnglishLocale(context, d);
		   		                        }
	    							}
										
									strList.addElement(attrValue);
	    						}
	    						if(attrValueType!=null && "multival".equalsIgnoreCase(attrValueType))
	    						{
	    							// Multi-values are entered one per line. Carriage returns are
	    							// stripped first, so that Windows line ends do not leave "\r"
	    							// inside values.
	    							attrValue = attrValue.replaceAll("\r", "");
	    						  validationResult = AttributeGroupsUtil.validateMultivalueAttribute(context,attrName, attrDataType, attrValueType, attrValue, "", attrMin, attrMax,"ADD");
	    						  String[] values = attrValue.split("\n");
								  for (String value : values) {

									  strList.addElement(value);
								   }
	    						}
	    						
	    						if(validationResult!=null && validationResult.length()>0)
	    							 throw new IllegalArgumentException(validationResult);
	    						
	        					al.addElement(new Attribute(attrTypeNew, strList));	
	        					newSimObject.setAttributeValues(context,al);
                            
                        	}catch(IllegalArgumentException iae)
	                        	{
	                        		// Validation messages are reformatted with the ";;;;;;"
	                        		// separator before being rethrown as IllegalArgumentException.
	                        		String message = LogDescriptor.formatLogMsg(context,MessageServices.massageMessage(iae.getMessage()),";;;;;;");
	                        		throw new IllegalArgumentException(message);
	                        	}
		           }else  if("DocumentAttributes".equals(group)) {
                        attrValue = ExpressionUtil.evaluate(context, currentObjId, attrValue);
                        attrDataType = (String)iData.get("datatype");
                        attrValueType = (String)iData.get("valuetype");
                        String attrMax = (String)iData.get("maximum");
                        String attrMin = (String)iData.get("minimum");
                        
                        attrDocumentId = (String)iData.get("documentId");
                       
                        // Document attributes are written to the clone that replaced the source
                        // document. That clone is looked up first in cloneDocMap and otherwise
                        // matched from the owned content of the copy. With no match, instantiation
                        // fails with the document's title.
                        String dummyDocId = (String) cloneDocMap.get(attrDocumentId);
                        if(dummyDocId == null)
                        {
                        	Map stdDocInfo = attributesInfo.get(attrDocumentId);
                        	dummyDocId = getMatchingClonedDoc(stdDocInfo,copySinOwnedContentInfo,sourceToClonedDocID);
                        	if(dummyDocId == null)
                        	{
	                          String arg2 = "P1";
	                          String arg3 = (String)stdDocInfo.get("DocTitle");
	                          String key = "Error.Template.Instantiate.DocAttrDocInvalid";
	                          String message = SimulationUtil.getI18NString(context,key,arg2,arg3);
	                          throw new IllegalArgumentException(message);
                        	}
                        }
                        
                        // sb and docAttrArgs are reused across rows. Each document attribute row
                        // overwrites all three arguments before the command runs.
                        sb.setLength(0);
                        sb.append("mod bus $1 $2 $3");
                        docAttrArgs[0] = dummyDocId;
                        docAttrArgs[1] = attrName;
                        if(attrValueType!=null && "singleval".equalsIgnoreCase(attrValueType))
                        {
                        	try{
            					 ParameterUtil.validateValue(context, attrDataType, attrValue, attrName);
            				}catch(IllegalArgumentException iae)
                        	{
                        		String message = LogDescriptor.formatLogMsg(context,MessageServices.massageMessage(iae.getMessage()),";;;;;;");
                        		throw new IllegalArgumentException(message);
                        	}
    						// convert timestamp values to the server date format
    						if("timestamp".equals(attrDataType)) {
    							Date d = DateUtil.parseDate(context, attrValue);
								attrValue = DateUtil.formatServerDate(context, d);
    						}
    						
                        	docAttrArgs[2] = attrValue;
        				}
                        if(attrValueType!=null && "multival".equalsIgnoreCase(attrValueType))
                        {
                        	try{
                        		String validationResult="";
                        		attrValue = attrValue.replaceAll("\r", "");
                        		validationResult = AttributeGroupsUtil.validateMultivalueAttribute(context,attrName, attrDataType, attrValueType, attrValue, "", attrMin, attrMax,"ADD");
                        		String[] values = attrValue.split("\n");
                        		// Lines are joined with commas and the leading comma is removed.
                        		// For example, "a\nb" becomes ",a,b" and then "a,b".
                        		String str="";
 							   for (String value : values) {

 								   str+=","+value;
 							   }
 							  str = str.replaceFirst(",", "");
                        		if(validationResult!=null && validationResult.length()>0)
                        			throw new IllegalArgumentException(validationResult);
                        		docAttrArgs[2] = str;
                        	}catch(Exception iae)
                        	{
                        		String message = LogDescriptor.formatLogMsg(context,MessageServices.massageMessage(iae.getMessage()),";;;;;;");
                        		throw new IllegalArgumentException(message);
                        	}
        				}
                        MqlUtil.mqlCommand(context, sb.toString(), docAttrArgs);
                    } else  if("Parameters".equals(group)) {
                            
                        try{
                            SIMULATIONS idd = new SIMULATIONS(currentObjId);
            	            idd.setParameterValue(context, attrName, attrValue);
                        }catch(IllegalArgumentException iae){
                            String message = LogDescriptor.formatLogMsg(context,MessageServices.massageMessage(iae.getMessage()),";;;;;;");
                            throw new IllegalArgumentException(message);
                        }
                    } else if("simGroup".equals(group)){
                        try{
                            SIMULATIONS newSim = new SIMULATIONS(currentObjId);
                            newSim.setAttributeValue(context, ATTRIBUTE_SIMULATION_STUDY,attrValue);
                        }catch(IllegalArgumentException iae){
                            String message = LogDescriptor.formatLogMsg(context,MessageServices.massageMessage(iae.getMessage()),";;;;;;");
                            throw new IllegalArgumentException(message);
                        }
                    }else if("Execution".equals(group)){
                        // Execution options go to Simulation objects directly. For activities, the
                        // four step-level options are routed through the Steps JPO under their
                        // internal keys.
                        if(new DomainObject(currentObjId).isKindOf(context, TYPE_SIMULATION)){
                            Simulation newSim = new Simulation(currentObjId);
                            newSim.setExecutionOptions(context, attrName, attrValue);
                        }
                        else{
							String[] actOptions = {"isExecutable","pauseBefore","pauseAfter","timeout"};
							if(Arrays.asList(actOptions).contains(attrName) ){
								Map programMap = new HashMap();
								Map paramMap = new HashMap();
								Map columnMap = new HashMap();
								Map settings = new HashMap();
								Map requestMap = new HashMap();
								if("isExecutable".equals(attrName)){
									attrName = "skipStep";
								}else if("pauseBefore".equals(attrName)){
									attrName = "PauseBefore";
								}else if("pauseAfter".equals(attrName)){
									attrName = "PauseAfter";
								}else if("timeout".equals(attrName)){
									attrName = "timeOut";
									// Timeout must be an integer number of seconds. The second
									// parse checks that the value in milliseconds still fits in an
									// int. For example, "2147483" passes, but "3000000" fails
									// because 3000000000 is greater than 2147483647.
									try{
			               		        Integer.parseInt(attrValue);
				                    }catch(Exception e){
										String 
										message = StringUtil.concat("Error.Parameter.InvalidIntegerValue",";;;;;;", "MaxRunTime",";;;;;;", Integer.toString(Integer.MIN_VALUE),";;;;;;", Integer.toString(Integer.MAX_VALUE));
										IllegalArgumentException invalidIntegerValueException =
	           		                        new IllegalArgumentException(message);
	           		                throw new IllegalArgumentException(LogDescriptor.formatLogMsg(context,ErrorUtil.getMessage(invalidIntegerValueException),";;;;;;"));
		                            }
									// the timeout is also stored in milliseconds
									try{
			               		        Integer.parseInt(attrValue+"000");
				                    }catch(Exception e){
										throw new Exception("Incorrect value for Timeout option");
		                            }
								}
								
								// stepIndex selects the step within this activity's steps list,
								// and updateStep expects the id repeated three times, joined by
								// "~".
								int stepIndex = (Integer)iData.get("stepIndex");
                                
                                SimulationActivity acti = new SimulationActivity(currentObjId);
       	 	                    MapList steps = acti.getStepsInfo(context);
								String stepId  = (String)((Map)steps.get(stepIndex)).get("id");
								String stepCompositeId = stepId+"~"+stepId+"~"+stepId;
								paramMap.put("objectId", stepCompositeId);
								paramMap.put("New Value", attrValue);
								programMap.put("paramMap", paramMap);
								settings.put("xmlKey",attrName);
								columnMap.put("settings",settings);
								programMap.put("columnMap", columnMap);
								requestMap.put("parentOID",currentObjId);
								programMap.put("requestMap", requestMap);
								JPO.invoke(context, "jpo.simulation.Steps", null, "updateStep", JPO.packArgs(programMap),null);
							}
							else{
								SimulationActivity newSimAct = new SimulationActivity(currentObjId);
								newSimAct.setExecutionOptions(context, attrName, attrValue);
							}
                        }
					 
					} else if("Content".equals(group)){

							String orignalValue = (String)iData.get("chooser_value_orig");
							// Referenced content is replaced only when the chosen object differs
							// from the original. The pair is remembered so that template links and
							// data connections can be rewired later.
							if(!orignalValue.equalsIgnoreCase(attrValue)){
								replaceContent(context,null,orignalValue,attrValue,clonedSimObject,copySourceStepsInfo,addClnContentList);
								 replacedRefDocMap.put(orignalValue,attrValue );
							}
							
						}
							else if("DataContent".equals(group)){
							DomainObject dobNewObj = new DomainObject(attrValue);
							String orginalAttrValue = (String)iData.get("chooser_value_orig");
							// The chosen data object must exist. Otherwise the error names the
							// original object.
							if (!dobNewObj.exists(context)) {

								String arg2 = "P1";
								String arg3 = SimulationUtil.getObjectDisplayName(context, orginalAttrValue);
								String key = "Error.Template.Instantiate.DataContentInvalid";
								String message = SimulationUtil.getI18NString(context, key, arg2, arg3);
								throw new IllegalArgumentException(message);

							} else {
								StringList slContentNewVals = new StringList();
								DomainObject dobOrginalObj = new DomainObject(orginalAttrValue);
								StringList slBusSelects = new StringList();
								slBusSelects.add(DomainObject.SELECT_ID);

								StringList slRelSelects = new StringList();
								slRelSelects.add("id[connection]");
								slRelSelects.add("name[connection]");

								MapList mlDataContentRels = dobOrginalObj.getRelatedObjects(context,
										RELATIONSHIP_SIMULATION_ACTIVITY_DATA, "*", slBusSelects, slRelSelects, true, false,
										(short) 0, null, null, 0);
								Map mapObjRlProps;
								String strConnId;
								// move the relationship ends of the copied objects to the new obj

								for (int iCnt = 0, iSize = mlDataContentRels.size(); iCnt < iSize; iCnt++) {
									mapObjRlProps = (Map) mlDataContentRels.get(iCnt);
									String strObjId = (String) mapObjRlProps.get(DomainObject.SELECT_ID);
									String strRltnshp = (String) mapObjRlProps.get("relationship");
									strConnId = (String) mapObjRlProps
											.get("id[connection]");
									if (addClnContentList.contains(strObjId) && !slContentNewVals.contains(strObjId)) {

										DomainRelationship.disconnect(context, strConnId);
										MqlUtil.mqlCommand(context,
												"connect bus $1 relationship $2 to $3 preserve",
												new String[] { strObjId, strRltnshp, attrValue });

										slContentNewVals.add(strObjId);

									}
								}
							}
						 }
							 else if("OwnedContent".equals(group))
							 {
							   String orignalValue = (String)iData.get("chooser_value_orig");
							   String clonedDocID = getMatchingClonedDoc((Map)attributesInfo.get(orignalValue),copySinOwnedContentInfo,sourceToClonedDocID);
							   if(clonedDocID == null)
                             	{
	                                  
	                                  String arg2 = "P1";
	                                  
	                                  String arg3 = (String)iData.get("title");
	                                  
	                                  String key = "Error.Template.Instantiate.OwnedContentInvalid";
	                                  
	                                  String message = SimulationUtil.getI18NString(context,key,arg2,arg3);
	                                  
	                                  throw new IllegalArgumentException(message);
                             	}
								 CommonDocument clonedDoc = (CommonDocument)DomainObject.newInstance(context, clonedDocID);
								 String dummyDocId = (String)iData.get("DummyDoc");
								 CommonDocument newObj = (CommonDocument)DomainObject.newInstance(context,dummyDocId);
								 DomainObject domClonedObj = null;
								 String newDocId = null;
								 
								 // Without cloneDummyDoc the dummy document itself becomes the
								 // owned content. With it, a copy of the dummy document is used
								 // with the same revision, vault, title, policy and description.
								 if(!cloneDummyDoc)
								 {
									 domClonedObj = newObj;
									 newDocId = dummyDocId;
								 }
								 else
								 {
									 StringList slSelects = new StringList();
									 slSelects.add("revision");
									 slSelects.add("vault");
									 slSelects.add(CommonDocument.SELECT_TITLE);
									 slSelects.add("policy");
									 slSelects.add("description");
									 
									 Map mapInfo = newObj.getInfo(context,slSelects);
									 
									 BusinessObject busClonedObj = CommandsUtil.cloneObject(context,dummyDocId,null,(String)mapInfo.get("revision"),
											 (String)mapInfo.get("vault"),(String)mapInfo.get(CommonDocument.SELECT_TITLE),
											 (String)mapInfo.get("policy"),(String)mapInfo.get("description"));
									 domClonedObj = new DomainObject(busClonedObj);
									 newDocId = domClonedObj.getId(context);
								 }
									 // cloneDocMap maps source ids to new ids. dummyDocMap maps
									 // the document copied with the structure to its replacement,
									 // and its keys are deleted at the end.
									 cloneDocMap.put(orignalValue,newDocId);
									 dummyDocMap.put(clonedDocID,newDocId);

									 StringList slConnectionLogicalNames = new StringList();
									 slConnectionLogicalNames.addElement("to["+RELATIONSHIP_SIMULATION_CONTENT_OWNED+"].id");
									 slConnectionLogicalNames.addElement("to["+RELATIONSHIP_SIMULATION_INPUT+"].id");
									 slConnectionLogicalNames.addElement("from["+RELATIONSHIP_LATEST_VERSION+"].to.id");
									 slConnectionLogicalNames.addElement("to["+RELATIONSHIP_SIMULATION_CONTENT_OWNED+"].from.attribute["+ATTRIBUTE_INPUT_OUTPUT_STATUS+"]");
									 slConnectionLogicalNames.addElement("to["+RELATIONSHIP_SIMULATION_CONTENT_REFERENCED+"].id");
									 // Positions in slConnectionLogicalNames drive the loop below.
									 // 0 is the owning connection, which is moved, 2 is the latest
									 // version, which is deleted, and 4 is the referencing
									 // connections, which are moved. Positions 1 and 3 are only
									 // read.
									 Map docMap = clonedDoc.getInfo(context,slConnectionLogicalNames);
									 StringList referenceDocs = clonedDoc.getInfoList(context,"to["+RELATIONSHIP_SIMULATION_CONTENT_REFERENCED+"].id");
									 docMap.put("to["+RELATIONSHIP_SIMULATION_CONTENT_REFERENCED+"].id", referenceDocs);
									// move the input and output connections to the new document
									 
									 try {
										 StringList objectSelects = new StringList();
										 objectSelects.addElement("to["+RELATIONSHIP_SIMULATION_INPUT+"].id");
										 objectSelects.addElement("to["+RELATIONSHIP_SIMULATION_OUTPUT+"].id");
										 
										 BusinessObjectWithSelect busObjWithSelect = clonedDoc.select(context, objectSelects, false);
										 StringList clonedInputs = busObjWithSelect.getSelectDataList("to["+RELATIONSHIP_SIMULATION_INPUT+"].id");
										 StringList clonedOutputs = busObjWithSelect.getSelectDataList("to["+RELATIONSHIP_SIMULATION_OUTPUT+"].id");
											
											 if (null!=clonedInputs && clonedInputs.size()>0){
											  for(int inputCount=0; inputCount<clonedInputs.size();inputCount++)
											   {
												  DomainRelationship.setToObject(context, (String)clonedInputs.get(inputCount), domClonedObj);
										       }
										      } 
											 if (null!=clonedOutputs && clonedOutputs.size()>0){
											  for(int inputCount=0; inputCount<clonedOutputs.size();inputCount++)
											   {
												  DomainRelationship.setToObject(context, (String)clonedOutputs.get(inputCount), domClonedObj);
										       }
										  	}
									      }catch(Exception ex){
										  }
									 
									 
									 for(int attrCount=0;attrCount<slConnectionLogicalNames.size(); attrCount++)
									 {
										 String clonedAttr = (String)slConnectionLogicalNames.get(attrCount);
										 if(docMap.containsKey(clonedAttr)) {
										 if(attrCount == 0)
										 {
											 DomainRelationship.setToObject(context, (String)docMap.get(clonedAttr), domClonedObj);
										 }
										 else
										 if(attrCount == 2)
										 {
											 String value = (String)docMap.get(clonedAttr);
											 new DomainObject(value).deleteObject(context);
										 }
										 else
										 if (attrCount == 4)
										 {
											 StringList slToConnectionIds = (StringList)docMap.get(clonedAttr);
											 for(int cntr = 0; cntr < slToConnectionIds.size(); cntr++)
											 {
												 DomainRelationship.setToObject(context, (String)slToConnectionIds.get(cntr), domClonedObj);
											 }
										 }
								    }
									 } 
							}
							 
						}

                    }

				// connect the new Simulation to the Template
				MqlUtil.mqlCommand(context,"connect bus $1 relationship $2 to $3 preserve",new String[]{newSimId,RELATIONSHIP_SIMULATION_TEMPLATE,templateId});
				
				// The id of the connection just made to the template carries the content mapping
				// and the links to cloned documents.
				String simTemplateConnId = (String)((Map) SlmUtil.getConnectionDetails(context, newSimId, templateId, new String[]{RELATIONSHIP_SIMULATION_TEMPLATE}).get(0)).get("id[connection]");
				createTemplateContentMapping(context, simTemplateConnId, templateMappingDoc);
				
				Map allReplacedMap = new HashMap();
                Map relClonedMap = new HashMap();
		    	// Entries from replacedRefDocMap override cloneDocMap entries that have the same
		    	// source id.
		    	allReplacedMap.putAll(cloneDocMap);
		    	allReplacedMap.putAll(replacedRefDocMap);
		    	relClonedMap.putAll(dummyDocMap);
		    	relClonedMap.putAll(replacedRefDocMap );
			 // The combined replacement map is appended to the caller's list as an extra trailing
			 // entry.
			 instantiateData.add(allReplacedMap);
				createClonedCntntDocsToTemplateRel(context, simTemplateConnId, clonedSimObject, allReplacedMap);

				//update input/output values for full steps cloning under the simulation
				updateSimDataConnections(context, copySourceStepsInfo, relClonedMap);
				
				// delete all dummy documents at once
				if(!dummyDocMap.isEmpty()){
					try {
						// The documents copied with the structure are deleted in one call after
						// rewiring. A failure is only printed and does not abort the
						// instantiation.
						DomainObject.deleteObjects(context,(String[])dummyDocMap.keySet().toArray(new String[dummyDocMap.size()]));
					}catch(Exception e){
						System.out.println("Dummy Document Deletion Failed");
						System.out.println(e.getMessage());
					}
				}
				
				if (!cloneDummyDoc)
				{
				deleteDocForTemplateInstantiate(context,false);
                }
				
                
				// A history entry on the template is written only when this property is "true".
				String history = SimulationUtil.getProperty(context, "smaSimulationCentral.SCEHistory.logInstantiate");
				boolean createHistoryNeeded = Boolean.parseBoolean(history);
				
				if(createHistoryNeeded) {
					MqlUtil.mqlCommand(context, "modify bus $1 add history $2 comment $3",
							new String[] {templateId,"Instantiate",title + " was instantiated from the template"});
				}
				ContextUtil.commitTransaction(context);
            
				// Up-to-date flags are set after commit. The new object copies the source flag,
				// and each copied structure entry copies the flag of the source entry in the same
				// position, stopping at the shorter list.
				ImpactUtil.setObjectUpToDate(context, newSimId, new SIMULATIONS(objectId).isUpToDate(context));
				Iterator copyItr = copySourceStepsInfo.listIterator();
				Iterator sourceItr = sourceStepsInfo.listIterator();
				while(copyItr.hasNext() && sourceItr.hasNext()) {
					Map map = (Map) copyItr.next();
					Map sourceMap = (Map) sourceItr.next();
					ImpactUtil.setObjectUpToDate(context, (String)map.get("id"), Boolean.parseBoolean((String)sourceMap.get(SELECT_ATTRIBUTE_UP_TO_DATE)));
				}
      
			}
			catch(Exception e)
			{
				ContextUtil.abortTransaction(context);
        		throw e;
			}
			// Multi-ownership access is applied only after commit and only when an objectBased
			// Access row was modified.
			if(objectBased)
			{
				CommandsUtil.applyMultiOwnershipAccess(context, this, newSimId);
			}
			return newSimId;
			}
	}


}
