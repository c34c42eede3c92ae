package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import matrix.db.Context;
import matrix.util.StringList;

public class ImportExportServices implements SimulationConstants {

  private static StringList populateListWithAllBusinessObjectPathDetails(
    Context context, MapList mapList, StringList pathList) {
    try {

      // The counter is one-based at the point where it is used, so iterateAndCreatePath starts
      // from the row just before the current row.
      int iMBOCounter = 0;
      StringList slExportObjectTypeList = SimulationUtil.getRangeList(context,"ExportBO.Type");
      String strNodesTree = "";


      Iterator itrMapList = mapList.iterator();
      while (itrMapList.hasNext()) {

        strNodesTree = "";

        Map tempMap = new HashMap();
        tempMap = (Map) itrMapList.next();

        iMBOCounter++;

        String strBOType = (String) tempMap.get("type");
        if (slExportObjectTypeList.contains(strBOType)) {

       strNodesTree = iterateAndCreatePath(mapList, iMBOCounter);

        }
        // One entry is added for every row, including an empty string for types that are not
        // exported, so pathList stays aligned with mapList by index.
        pathList.addElement(strNodesTree);

      }

    } catch (Exception e)

    {
      // On any failure, the partly filled caller list is dropped and a new empty list is returned.
      return new StringList();
    }

    return pathList;
  }

  private static void initDeclarations(
    Context context,
    StringList slExportFilterList,
    StringList slExpandTypeList,
    StringList slExpandRelList)
    throws FrameworkException, Exception
    {
   
     
   String  TYPE_SIMULATION_FOLDERS =  SimulationUtil.getSchemaProperty(context, "type_SimulationFolders");
   String  REL_SIMULATION_CATEGORY = SimulationUtil.getSchemaProperty(context, "relationship_SimulationCategory");
   String  REL_SIMULATION_SUBFOLDER = SimulationUtil.getSchemaProperty(context, "relationship_SimulationSubFolder");
   String  REL_SIMULATION_INPUT = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");
   String  REL_SIMULATION_OUTPUT = SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput");
   String  REL_SIMULATION_CONTENT_OWNED = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Owned");
   String  REL_SIMULATION_CONTENT_REFERENCED = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
   String  TYPE_PROJECT_VAULT = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");
   String  REL_SUB_VAULTS = SimulationUtil.getSchemaProperty(context, "relationship_SubVaults");
   String  REL_VAULTED_DOCUMENTS = SimulationUtil.getSchemaProperty(context, "relationship_VaultedDocuments");
   String  REL_ATTACHEDFOLDERS = SimulationUtil.getSchemaProperty(context, "relationship_LinkedFolders");
   
   String strREL_Custom_List_Name = "smaSimulationCentral.Content.Custom.Relationships";
   String strOBJTYPE_Custom_List_Name = "smaSimulationCentral.Export.Custom.ObjectTypes";
   String strCustomRelationships = SimulationContentUtil.getContentCustomProperty(context, strREL_Custom_List_Name);
   String strCustomObjectTypes = SimulationContentUtil.getContentCustomProperty(context, strOBJTYPE_Custom_List_Name);
   
   String TYPE_REQUIREMENT = SimulationUtil.getSchemaProperty(context, "type_Requirement");
   String TYPE_TESTCASE = SimulationUtil.getSchemaProperty(context, "type_TestCase");
   String TYPE_USECASE = SimulationUtil.getSchemaProperty(context, "type_UseCase");
   String TYPE_CHAPTER = SimulationUtil.getSchemaProperty(context, "type_Chapter");
   
   
   String strCustomRelations_declarations = "";
   String strCustomObjects_declarations = "";

   // These selects are added to whatever the caller's list already holds, so calling this method
   // twice adds duplicates.
   slExpandRelList.add("name");
   slExpandRelList.add("physicalid");
   slExpandRelList.add("revision");
   slExpandRelList.add("attribute[Title]");
   slExpandRelList.add("format.file.name");
   slExpandRelList.add("locker");
   slExpandRelList.add("locked");
   slExpandRelList.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
   slExpandRelList.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
   slExpandRelList.add(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
   slExpandRelList.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION );
   slExpandRelList.add("description");

    StringBuilder sbCustomRel = new StringBuilder();
    StringBuilder sbObjTypeRel = new StringBuilder();


    ImportExportServices.customBuilder(context, sbObjTypeRel , "ExportBO.Type");
    ImportExportServices.customBuilder(context, sbCustomRel , "ExportBO.Relationship");

   // These comma-joined patterns are added as a single element each, not one entry per type or
   // relationship.
   strCustomObjects_declarations = new String(TYPE_SIMULATION_FOLDERS +  "," + CommonDocument.TYPE_DOCUMENTS + "," + TYPE_PROJECT_VAULT );
   strCustomObjects_declarations = strCustomObjects_declarations.concat( "," + TYPE_REQUIREMENT + "," + TYPE_TESTCASE + "," + TYPE_USECASE + "," + TYPE_CHAPTER );
   
   // The extra ExportBO type pattern is added only when the custom property is non-null, and only
   // together with it.
   if(strCustomObjectTypes != null )
   {
    strCustomObjects_declarations = strCustomObjects_declarations + "," + strCustomObjectTypes + "," + sbObjTypeRel.toString();
   }
    
    
    strCustomRelations_declarations = new String(REL_SIMULATION_CATEGORY + "," + REL_SIMULATION_SUBFOLDER+","+REL_SIMULATION_INPUT + "," + REL_SIMULATION_OUTPUT + "," + 
                        REL_SIMULATION_CONTENT_OWNED + "," + REL_SIMULATION_CONTENT_REFERENCED +","+REL_SUB_VAULTS+","+REL_VAULTED_DOCUMENTS+","+REL_ATTACHEDFOLDERS);
       
    if(strCustomRelationships != null)
   {
    strCustomRelations_declarations = strCustomRelations_declarations + "," + strCustomRelationships + "," + sbCustomRel.toString();
   }
    
    slExportFilterList.addElement(strCustomObjects_declarations);
    slExpandTypeList.addElement(strCustomRelations_declarations);  
    }

  
  private static String iterateAndCreatePath(MapList maplist, int mapCount)
  {
    // The fixed size of 1000 limits how deep a path can go; a deeper path throws an index error,
    // and the catch then returns an empty path.
    String strNodeNames[] = new String[1000];
    String strNodeSequence = "";
    int iNodeCounter = 0;
    Map mpTemp;
    String level;
    StringList slLevel = new StringList();

   try
    {

   
   // The walk goes backwards from the row before the current one and stops at index 2, so the
   // first two rows are never used as path parts. The first row seen for each level deeper than 1
   // gives one name; later rows with the same level are skipped, so each name is the nearest
   // ancestor at that depth.
   for(int Counter=mapCount-1;Counter>1;Counter--)
   {
      mpTemp = new HashMap();
      mpTemp = (Map) maplist.get(Counter);
      
      level = (String) mpTemp.get("level");
      if( (level != null) && (Integer.parseInt(level)>1) )
      {
    
    if(slLevel.contains(level))
    {
     continue;
    }
    else
    {
     strNodeNames[iNodeCounter++] = (String) mpTemp.get("name");
    }
   
     }
     // Levels are recorded even when they are null or 1, so those values also count as already
     // seen on later rows.
     slLevel.addElement(level);
   }
  
   strNodeSequence = reversepath(strNodeNames, iNodeCounter);
   
    }
   catch(Exception e)
   {
    return "";
   }

    return strNodeSequence;
  }

  
  /**
   * The names arrive nearest-ancestor first, so they are reversed to run from the root down. For
   * example, names {"B","A"} with count 2 give "\A\B", with a leading backslash.
   */
  private static String reversepath(String strNodeNames[], int iNodeCounter)
  {
    String strNodeSequence = "";
    String strNodeNamesTemp[] = new String[1000];
    int j = 0;
    // The count is turned into the last valid index; with a count of 0 both loops are skipped and
    // the result is "".
    iNodeCounter--;
    try
   {
    for (int k = iNodeCounter; k >= 0; k--)
    {
      strNodeNamesTemp[j] = strNodeNames[k];
      j++;
    }
  
    // generate path by adding "\" to the parent folder names

    for (int i = 0; i <=iNodeCounter; i++)
    {
      strNodeSequence = strNodeSequence +"\\"+ strNodeNamesTemp[i];
    }
   }
   catch(Exception e)
   {
    return "";
   }
           
    return strNodeSequence;
  }

  /**
   * This returns the first path ending with the id, or the last path looked at if none matches. If
   * pathList is empty, the incoming strTypeBOPath comes back unchanged.
   */
  private static String getPath(
    StringList pathList,
    String strTypeBOPath,
    String strBOID,
    String strDirectory,
    String strSlPathWithoutLeadingSlash)
  {

   
   try
   {
   Iterator iTr_Path = pathList.iterator();
   
   while (iTr_Path.hasNext()) 
   {
   strTypeBOPath = (String)iTr_Path.next();
   if ( strTypeBOPath.endsWith(strBOID)) 
   {
    break;
   }
   
   }    
  } 
  catch (Exception e)
  {
    strTypeBOPath = "";
  }

    
    return strTypeBOPath;
  }


  /**
   * The class is loaded by name at runtime, so its absence surfaces as ClassNotFoundException
   * rather than a compile error. Element 0 of the result is the generated key and element 1 is the
   * password encrypted with that key.
   */
  private static String[] encryptPasswordDesignerCentral(String strPassword)  throws ClassNotFoundException, SecurityException,    NoSuchMethodException, IllegalArgumentException, IllegalAccessException,InvocationTargetException 
  {
   
    String strArgs[] = new String[2];
    Class<?> MCADCryptUtil = null;
    String strKey = "";
    
    MCADCryptUtil = Class.forName("com.matrixone.MCADIntegration.utils.MCADCryptUtil");
    Class[] methodWithArgs = {String.class, String.class};
    strKey = (String)MCADCryptUtil.getDeclaredMethod("generateEncryptionKey").invoke(MCADCryptUtil);
    strArgs[0] = strKey;

    Object[] loadArgs = {strKey, strPassword};

    strArgs[1] =(String) MCADCryptUtil.getDeclaredMethod("encryptString",
        methodWithArgs).invoke(MCADCryptUtil, loadArgs);

    return strArgs;
  }


  private static void addToExpandList(
    Context context,
    MapList mlExpandList,
    StringList slCategoryTypes)
  {

    try {

      DomainObject doObj = new DomainObject();
      Map mpDocs;
     
      MapList mlExpandListTmp = new MapList();
      Iterator itrRels = mlExpandList.iterator();
      while (itrRels.hasNext()) {

       mpDocs = new HashMap();
       mpDocs  =(Map)itrRels.next();

          // Only rows whose DocType is in the category list are expanded. The new rows keep the
          // parent's folder path and are collected in a separate list, so adding them during
          // iteration cannot disturb the iterator.
          if(slCategoryTypes.contains(mpDocs.get("DocType")))
          {
          
          String relPattrn = "";
          String typePattrn = "";      
          StringList objectSelects = new StringList();
          Map tempMap;
          objectSelects.add("name");
          objectSelects.add("physicalid");
          objectSelects.add("type");
          objectSelects.add("id");
          
        
          StringBuilder sbObjTypePattern = new StringBuilder();
          StringBuilder sbRelPattrn = new StringBuilder();
          ImportExportServices.customBuilder(context, sbObjTypePattern , "ExportBO.Type");
          ImportExportServices.customBuilder(context, sbRelPattrn , "ExportBO.Relationship");
  
          typePattrn  = sbObjTypePattern.toString();
          relPattrn   = sbRelPattrn.toString();
  
  
          doObj.setId((String)mpDocs.get("DocID"));   
          // The rows that come back are the objects on the "to" side of the parent, one level
          // deep.
          MapList mlTmpList = doObj.getRelatedObjects(context, relPattrn,
            typePattrn, objectSelects, null, false, true, (short) 0, "", "", null, null, null);
  
            for (int count = 0; count < mlTmpList.size(); count++)
            {
              Hashtable<String,String> htItem = new Hashtable<String, String>();
              tempMap = (Map) mlTmpList.get(count); 
               
              Map  newRow = new HashMap();
              
              newRow.put("FolderIDs", mpDocs.get("FolderIDs"));
              newRow.put("FolderNames", mpDocs.get("FolderNames"));
               
              newRow.put("DocID", tempMap.get("id"));
              newRow.put("DocType", tempMap.get("type"));
              newRow.put("DocContentRel", "");
              newRow.put("DocTitle", "");
              
              mlExpandListTmp.add(newRow);
            }
           }
          }
      
     for (Object newRow :mlExpandListTmp)
     {
      mlExpandList.add(newRow);
     }
           
      
      }   catch (Exception e) {
      // Failures are only printed; rows already collected are discarded because they are appended
      // only after the loop.
      e.printStackTrace();
    }

  }

  public static String generatedummyDocumentXMLString(String strCheckInHNString,String strFileName, String strFormat, Boolean bLockIt, String strDocstoreName){
    return generatedummyDocumentXMLString( strCheckInHNString,  strFileName,  strFormat, null,  bLockIt,  strDocstoreName);
  }


  public static String generatedummyDocumentXMLString(String strCheckInHNString,String strFileName, String strFormat,String strDescription, Boolean bLockIt, String strDocstoreName)
  {

    Document jdomDocument = new Document();
    final String ELEMENT_CHECKIN = "CheckIn";
    final String DOCUMENTS = "Documents";
    final String DOCUMENT = "Document";
    final String PATHS = "Paths";
    final String DOCID = "DocID";
    final String FILEFORMAT = "FileFormat";
    final String FILENAME = "FileName";
    final String DOCDESCRIPTION = "DocDescription";
    final String LOCKIT = "LockIt";

    jdomDocument.setRootElement(new Element(ELEMENT_CHECKIN));

    Element eleChkInRoot = jdomDocument.getRootElement();
    Element eleDocuments = new Element(DOCUMENTS);
    Element eleDocument = new Element(DOCUMENT);
    Element elePaths = new Element(PATHS);

    eleDocument.setAttribute(DOCID, strCheckInHNString);
    eleDocument.setAttribute(FILEFORMAT, strFormat);
    eleDocument.setAttribute(FILENAME, strFileName);
    eleDocument.setAttribute("Store", strDocstoreName);

    // The description attribute is written only when one is given, so the five-argument overload
    // leaves it out.
    if (strDescription != null)
      eleDocument.setAttribute(DOCDESCRIPTION, strDescription);
    // bLockIt must not be null here, or toString throws.
    eleDocument.setAttribute(LOCKIT,bLockIt.toString());   
   
    eleDocument.setAttribute("CategoryName", "dummy");
    eleDocument.setAttribute("DocName", "dummy");
    eleDocument.setAttribute("DocTitle", "dummy");
    eleDocument.setAttribute("RuleName","dummy");
    eleDocument.setAttribute("revision", "dummy");
    eleDocument.setAttribute("FileVersion", "dummy");
    eleDocument.setAttribute("FileSize", "dummy");
    eleDocument.setAttribute("UseCatName", "dummy");
    eleDocument.setAttribute("isImage", "dummy");
    eleDocument.setAttribute("Append", "dummy");
    eleDocument.setAttribute("LocationOverride", "");
    eleDocument.setAttribute("path", "dummy");

    eleChkInRoot.addContent(eleDocuments);
    eleDocuments.addContent(eleDocument);
    eleDocument.addContent(elePaths);

    return XMLUtil.toXML(jdomDocument);
  }

  private static String getParameterValue(Context context, DomainObject objObject, String strParamKeyName) throws Exception
  {
   String strParamValue = "";
   
   try
   {
    StringList slParameterOrValueSelectList = new StringList();
    Hashtable htObjectInfo;
    
    String strOBJ_ATTR_Record_Key_Value = "";
    String strOBJ_ATTR_Record_IE_Value = "";
    String strOBJ_ATTR_Record_IU_Value = "";

    String strOBJ_ATTR_IsParameterSet_Value = PropertyUtil.getSchemaProperty(context, "attribute_ValueSet");
    boolean bOBJ_ATTR_IsParameterSet_Value =  Boolean.parseBoolean(objObject.getAttributeValue(context, strOBJ_ATTR_IsParameterSet_Value));
  
    if(bOBJ_ATTR_IsParameterSet_Value)
  {
    String strOBJ_ATTR_Record_Key = "attribute["+strParamKeyName+"]";
    String strOBJ_ATTR_Record_IE_value = "attribute["+strParamKeyName+"].inputvalue";
    String strOBJ_ATTR_Record_IU_value = "attribute["+strParamKeyName+"].inputunit.label";
  
    slParameterOrValueSelectList.addElement(strOBJ_ATTR_Record_Key);
    slParameterOrValueSelectList.addElement(strOBJ_ATTR_Record_IE_value);
    slParameterOrValueSelectList.addElement(strOBJ_ATTR_Record_IU_value);
  
    htObjectInfo = objObject.getBusinessObjectData(context, slParameterOrValueSelectList);
  
    StringList sl1 = (StringList) htObjectInfo.get(strOBJ_ATTR_Record_Key);
    StringList sl2 = (StringList) htObjectInfo.get(strOBJ_ATTR_Record_IE_value);
    StringList sl3 = (StringList) htObjectInfo.get(strOBJ_ATTR_Record_IU_value);

    // When the value has an input unit label, "inputvalue#unitlabel" is returned, for example
    // "12.5#mm"; otherwise the plain attribute value is returned. If the ValueSet flag is not
    // true, "" is returned.
    if(sl1.size() == 0)
    strParamValue = "";
    else 
    {
      if(sl3.size()>0)
          {
            strOBJ_ATTR_Record_IE_Value = (String) sl2.get(0);
            strOBJ_ATTR_Record_IU_Value = (String) sl3.get(0);
            strOBJ_ATTR_Record_IE_Value = strOBJ_ATTR_Record_IE_Value + "#" + strOBJ_ATTR_Record_IU_Value;
            strParamValue = strOBJ_ATTR_Record_IE_Value;
          }
          else
          {
            strOBJ_ATTR_Record_Key_Value = (String)sl1.get(0);
            strParamValue = strOBJ_ATTR_Record_Key_Value;
          }
        }    
  }
  else
    strParamValue = "";
  }
   
 catch (Exception e) {
  throw e;
   }
 
   return strParamValue;
    }

   private static String getValueMinMaxAttributeName(Context context, DomainObject domSelectedObject, int iParameter, String strObjectParaVal) throws Exception
  {
  String strObjectParaValAttrbName = null;
  
  try
    {
   if(null != strObjectParaVal)
   {
   String strObjectParaVal_Temp =""; 
   
  // 0 appends "Value", 1 and 2 replace "Parameter" with "MinValue" or "MaxValue", and any other
  // number looks up "attribute_" with nothing after it. An empty schema name becomes null.
  if (iParameter == 0)
  strObjectParaVal_Temp = strObjectParaVal.concat("Value");
  else if (iParameter == 1)
  {
  strObjectParaVal_Temp = strObjectParaVal.replace("Parameter", "MinValue");
   
   }else if(iParameter ==2)
  {
  strObjectParaVal_Temp = strObjectParaVal.replace("Parameter", "MaxValue");
  }
      strObjectParaValAttrbName = PropertyUtil.getSchemaProperty(context, "attribute_" + strObjectParaVal_Temp);
      
      if(strObjectParaValAttrbName.isEmpty()){
      strObjectParaValAttrbName = null;
      }
 }

   }
   catch(Exception e)
   {
   String strParaString = "";
   if( 1 == iParameter)
    strParaString =  "Min ";
   else if (2 == iParameter)
    strParaString =  "Max ";

    System.out.println(strParaString + "Value Attribute Name Error = "+ e.getMessage());
    
    throw e;
    }
    
   return strObjectParaValAttrbName;
  }

  private static String getObjectInterface(Context context, DomainObject objObject) throws Exception
  {
     String strObjInterface = null;
     
   try
   {
    Hashtable htObjectInfo = null;
    StringList slObjectInterfaceList = new StringList();
    slObjectInterfaceList.addElement("interface.name");
    htObjectInfo = objObject.getBusinessObjectData(context, slObjectInterfaceList);
  
    slObjectInterfaceList = (StringList) htObjectInfo.get("interface.name");
  
  // Only the first interface name is used; with none, null is returned.
  if (slObjectInterfaceList.size() > 0) {
           strObjInterface = (String) slObjectInterfaceList.get(0);
       }
  }
   
  catch (Exception e) {
  throw e;
  }
    
   return strObjInterface ;
  }

  private static boolean checkIfCompanionSimulation(Context context,String strParameter1Id){
   
       DomainObject objCompSim = null;
       boolean boolIsCompanionSimulationOfRisk = false;
      boolean boolIsSimulation = false;
      String strRScompanionSim_name;
       try{

        String TYPE_SIMULATION = SimulationUtil.getSchemaProperty(context, "type_Simulation");
        objCompSim = new DomainObject(strParameter1Id);
        boolIsSimulation = SimulationUIUtil.checkifBOisKindOF(context, objCompSim,  new StringList(TYPE_SIMULATION),null);
            
        if(boolIsSimulation)
     {
            strRScompanionSim_name = objCompSim.getAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_SimulationKind"));
            // A simulation counts as a companion only if its SimulationKind attribute is not
            // blank; any error gives false.
            if (strRScompanionSim_name != null && strRScompanionSim_name.trim().length() > 0)
            boolIsCompanionSimulationOfRisk = true;
      }
   }
       
   catch(Exception ex){
       boolIsCompanionSimulationOfRisk = false;
   }
       return boolIsCompanionSimulationOfRisk;
   }

  /**
   * Returns the details of the simulation activity documents of a template in XML format.
   * @param context
   * @param strTemplateObjId
   * @return the export XML string
   * @throws Exception
   */

  public static String getSimActUIDocumentInfo(
    Context context,
    String strTemplateObjId)
    throws Exception {

    final String SELECT_FORMAT_FILE_FORMAT = "format.file.format";
    final String SELECT_FORMAT_FILE_SIZE = "format.file.size";
    final String SELECT_FORMAT_FILE_NAME = "format.file.name";

    Template management = new Template(strTemplateObjId);

    Element eleRootTag = new Element("ExportRoot");
    Element eleExportRoot = eleRootTag;
    Document document = new Document(eleExportRoot);
    Element eleDocuments = new Element("Documents");
    eleExportRoot.addContent(eleDocuments);
    double dblTotalFileSize = 0;

    StringList slDocIds = management.getSimActUIDocumentIDs(context);
    Iterator iterator = slDocIds.iterator();
    StringList slSelectStmts = new StringList();
    slSelectStmts.add("name");
    slSelectStmts.add("revision");
    slSelectStmts.add("attribute[Title]");
    slSelectStmts.add(SELECT_FORMAT_FILE_NAME);
    slSelectStmts.add("type");
    slSelectStmts.add(SELECT_FORMAT_FILE_FORMAT);
    slSelectStmts.add(SELECT_FORMAT_FILE_SIZE);

    while (iterator.hasNext()) {
      String strDocId = (String) iterator.next();
      DomainObject doDocument = DomainObject.newInstance(context, strDocId);
      Map mDocInfo = doDocument.getInfo(context,slSelectStmts);

      String strDocName = (String) mDocInfo.get("name");
      String strDocTitle = (String) mDocInfo.get("attribute[Title]");
      String strDocRevision = (String) mDocInfo.get("revision");
      String strDocType = (String) mDocInfo.get("type");
      StringList slFileNames = (StringList) mDocInfo.get(SELECT_FORMAT_FILE_NAME);
      StringList slFileFormats = (StringList) mDocInfo.get(SELECT_FORMAT_FILE_FORMAT);
      StringList slFileSizes = (StringList) mDocInfo.get(SELECT_FORMAT_FILE_SIZE);
      String strFileName, strFileFormat, strFileSize;
      Iterator theIteratorFilename = slFileNames.iterator();
      Iterator theIteratorFileformat = slFileFormats.iterator();
      Iterator theIteratorFileSize = slFileSizes.iterator();

      // The three file lists are read in step and stop at the shortest, so extra entries in the
      // longer lists are ignored.
      while ((theIteratorFilename.hasNext()) && (theIteratorFileformat.hasNext()) && (theIteratorFileSize.hasNext())) {
        Element eleDocument = new Element("Document");
        eleDocuments.addContent(eleDocument);

        eleDocument.setAttribute("DocID", strDocId);
        eleDocument.setAttribute("DocName", strDocName);
        eleDocument.setAttribute("DocType", strDocType);
        eleDocument.setAttribute("DocTitle", strDocTitle);
        eleDocument.setAttribute("CategoryName", "Specifications");
        eleDocument.setAttribute("RuleName", "Rule1");

        strFileFormat = (String) theIteratorFileformat.next();
        strFileName = (String) theIteratorFilename.next();
        strFileSize = (String) theIteratorFileSize.next();
        // A file size that is not numeric throws, and the whole export fails.
        dblTotalFileSize += Double.parseDouble(strFileSize);

        eleDocument.setAttribute("FileFormat", strFileFormat);
        eleDocument.setAttribute("FileName", strFileName);
        eleDocument.setAttribute("FileSize", strFileSize);

        eleDocument.setAttribute("LockIt", "false");
        eleDocument.setAttribute("LockAccess", "false");
        eleDocument.setAttribute("ExecutablePath", "");
        eleDocument.setAttribute("Method", "download");
        eleDocument.setAttribute("revision", strDocRevision);
        eleDocument.setAttribute("ReadOnly", "false");
        eleDocument.setAttribute("CommandLine", "");

        // add empty paths element
        Element elePaths = new Element("Paths");
        eleDocument.addContent(elePaths);
      }
    }

    // The total is the sum of all emitted file sizes, written as a double, for example "1536.0".
    eleDocuments.setAttribute("TotalFileSize", Double.toString(dblTotalFileSize));

    Element warningList = new Element("warningList");
    Element errList = new Element("errorList");
    Element elefolder = new Element("Folders");
    eleExportRoot.addContent(elefolder);
    eleExportRoot.addContent(warningList);
    eleExportRoot.addContent(errList);



    return XmlTableUtil.toString(document);
  }

  public static MapList getAllReferancedFolder(Context context,String objectID)
  {
   MapList mllistofRefF=new MapList();
    try
    {
     int currentLevel=0;
     String lastkind="";
     String CategoryID="";
     String CategoryName="";
     StringList Folder_IDs=null;
     StringList Folder_Names=null;
    
     String Type_SimulationFolder= SimulationUtil.getSchemaProperty(context, "type_SimulationFolder");
     String TYPE_SIMULATION_FOLDERS =  SimulationUtil.getSchemaProperty(context, "type_SimulationFolders");
     String  REL_SIMULATION_CATEGORY = SimulationUtil.getSchemaProperty(context, "relationship_SimulationCategory");
     String  REL_SIMULATION_SUBFOLDER = SimulationUtil.getSchemaProperty(context, "relationship_SimulationSubFolder");
   
     String REL_SIMULATION_CONTENT_REFERENCED = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
   
     
     DomainObject objectToExport = new DomainObject();
     objectToExport.setId(objectID);
     // prepare list of object selectables
     StringList objectSelects = new StringList(6);
     objectSelects.add("name");
     objectSelects.add("physicalid");
     objectSelects.add("revision");
     objectSelects.add("attribute[Title]");
  
     String relPattrn = new String(REL_SIMULATION_CATEGORY + ","
       + REL_SIMULATION_SUBFOLDER+","+REL_SIMULATION_CONTENT_REFERENCED);

     String typePattrn = new String(Type_SimulationFolder + ","
       + TYPE_SIMULATION_FOLDERS + ","+DomainConstants.TYPE_WORKSPACE_VAULT);

     MapList mlTmpList = objectToExport.getRelatedObjects(context,       
       relPattrn,
       typePattrn, 
       false, 
       true, 
       0,      
       objectSelects, 
       null,   
       null,   
       null,   
       0,      
       null,   
       null,   
       null); 
    
     // The comparisons against "" and "null" test a MapList against strings, so they are always
     // true; only the null check has any effect.
     if(mlTmpList!=null && !"".equals(mlTmpList) && !"null".equals(mlTmpList)){
     Iterator itr = mlTmpList.iterator();
     while (itr.hasNext())
     {
      Map map = (Map) itr.next();
      // Throws if "level" is missing or not numeric, and the catch then ends the whole walk.
      int _Level  =    Integer.parseInt((String)map.get("level"));
  
      
      String strRelation  =    (String) map.get("relationship");
      String strRelid  =    (String) map.get("id[connection]");
     
      String strType   =    (String) map.get("type");
      String strID   =    (String) map.get("id");
      String strName   =    (String) map.get("name");
     
      String strTitle   =    (String) map.get("attribute[Title]");
      String physicalID =     (String)map.get("physicalid");
      
     
      
      switch(_Level)
      {
       case (1):
        // level 1 is a category directly below the root object
           currentLevel=1;
           lastkind="category";
           CategoryID=strID;
           CategoryName=strName;
           Folder_IDs=new StringList();
           Folder_Names=new StringList();
           break;
      
       default:
        // deeper levels are folders or documents below the category
           
        Map mlTemp = new HashMap();
        mlTemp.put("CategoryID", CategoryID);
        mlTemp.put("CategoryName", CategoryName);
        mlTemp.put("DocTitle", strTitle);
        mlTemp.put("DocID", strID);
        mlTemp.put("DocName", strName);
        mlTemp.put("DocContentRel", strRelation);
        mlTemp.put("DocContentRelId", strRelid);
        mlTemp.put("DocImpactRel", "None");
        mlTemp.put("DocType", strType);
        mlTemp.put("physicalid", physicalID);
                  
        // The two lists form a stack of folder names on the path to the current row; a row at the
        // same or a shallower level must pop back to its own parent before it is recorded.
        if(_Level <= currentLevel)
        {
            if(_Level == currentLevel)
            {
           
              // sibling of the last folder: drop that folder from the path
           
              if(lastkind.equals("folder"))
              {    
            Folder_Names.remove(Folder_Names.size() - 1);
            Folder_IDs.remove(Folder_IDs.size() - 1);
              }   
            }
            else
            {
            // A folder row pushed one extra entry, so it needs one more pop. For example, last row
            // a folder at level 4 (path depth 3 after its push) and next row at level 2: diff is
            // 2, plus 1 gives 3 pops, leaving depth 0 for the level-2 row.
            int diffLevel = currentLevel - _Level;
        
            if(lastkind.equals("folder"))
              diffLevel = diffLevel + 1;
          
               //pop
              for (; diffLevel > 0; diffLevel--)
              {
            Folder_Names.remove(Folder_Names.size() - 1);
            Folder_IDs.remove(Folder_IDs.size() - 1);
              }
            }
         }

        // The path is copied into a new list so that later pushes and pops on Folder_Names do not
        // alter the path already stored in this row.
        StringList tempStringList=new StringList(Folder_Names.size());
        Iterator itrObjTypes = Folder_Names.iterator();
        while (itrObjTypes.hasNext())
        {
            String objTypeStr = (String) itrObjTypes.next();
            tempStringList.add(objTypeStr);
        }          
           
        mlTemp.put("FolderNames", tempStringList);//Folder_Names
           
         
           
        StringList tempStringListID=new StringList(Folder_IDs.size());
        Iterator itrObjTypeIDs = Folder_IDs.iterator();
        while (itrObjTypeIDs.hasNext())
        {
          String objTypeIDStr = (String) itrObjTypeIDs.next();
           tempStringListID.add(objTypeIDStr);
         }     
          
        mlTemp.put("FolderIDs", tempStringListID);//FolderIDs    
        
      
          // Only workspace-vault rows are returned by this method; simulation folders only extend
          // the path, and other rows only mark the last kind as a document.
          if (strType.equals("Workspace Vault"))
        {
            mlTemp.put("DocTitle", strName);
            Folder_Names.add(strName);
            Folder_IDs.add(strID);
            lastkind="folder";
            mllistofRefF.add(mlTemp);
        }
        else if (strType.equals("Simulation Folder"))
        {
            
              Folder_Names.add(strName);
              Folder_IDs.add(strID);
              lastkind="folder";
         }
        else
        {
              lastkind="document";
        }
          // The current level is updated after each deeper row so that the next row's pop count is
          // measured against it.
          currentLevel = _Level;
      }       
     }
     }
    }
    catch(Exception ex)
    {
     ex.printStackTrace();
    }
    return mllistofRefF;
  }
}
