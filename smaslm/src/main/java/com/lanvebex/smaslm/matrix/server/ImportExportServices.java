package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.DirectoryServices;
import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.common.util.ParameterDataAdapter;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.FileUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.SimulationContentUtil.ContentObject;
import com.lanvebex.smaslm.matrix.web.ErrorUtil;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.simulationNav.service.VPLMCommonNavService;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkProperties;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.framework.ui.UINavigatorUtil;
import com.matrixone.fcs.common.Resources;
import com.matrixone.fcs.mcs.CheckinEnd;
import com.matrixone.fcs.mcs.CheckinStart;
import com.matrixone.fcs.mcs.Checkout;
import com.matrixone.jdl.bosBusinessObjectFile;
import com.matrixone.jdl.bosLocationSt;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.JDOMException;
import com.matrixone.jdom.output.XMLOutputter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;
import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectAttributes;
import matrix.db.BusinessObjectProxy;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.db.File;
import matrix.db.FileList;
import matrix.db.JPO;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.StringResource;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * This class contains methods used to execute import rules and to provide image import services.
 * Provide services for importing and exporting files from SLM data base to other systems.
 * Class provides the server-side import/export functionality.
 * Server-side helpers that build export, delete-preview and import XML for a simulation object.
 * All methods are static, so the class holds no state between calls.
 * This class is used for handling import or export data from or to server
 * The <code>ImportExportServices</code> class represents import related services.
 * The <code>ImportExportServices</code> class provides methods for import / export
 * services.
 */
public class ImportExportServices implements SimulationConstants
{
    private static StringList      customTypesForBOExport;
    private static StringList      customRelsForBOExport;
    private static StringList      customDocRelsForBOExport;

    private static XLogger         _logger                      = XLoggerFactory.getXLogger("SMASLM_Logger");

    /**
     * This separator joins several file names or holder ids into one ticket attribute.
     * generateThumbnails splits on it, so both sides must use the same value.
     */
    private final static String    TICKET_IMAGE_INFO_SEP        = "/~~/";

    private final static String    MAP_PROCESSED                = "processed";
    private final static String    MAP_FILE_ISMODIFIED          = "isModified";
    private final static String    MAP_FILE_PATHLIST            = "pathList";
    private final static String    MAP_WARN_LOCK                = "WarnLock";
    private final static String    MAP_FILE_DOCUMENTATTRIBUTES  = "DocumentAttributesInString";
    private final static String    MAP_IS_KIND_OF_MCAD_MODEL    = "isKindOFMCADModel";
    private final static String    MAP_IS_KIND_OF_MCAD_DRAWING  = "isKindOFMCADDrawing";
    private final static String    MAP_IS_KIND_OF_OPT_REF_CNTNT = "isKindOFOptParam";
    private final static String    MAP_CAD_TYPE                 = "cadtype";
    private final static String    MAP_DOC_CONTENTRELID         = "DocContentRelId";
    private final static String    MAP_DOC_VERSIONABLE          = "DocVersionable";
    private final static String    MAP_DOC_CATEGORYID           = "CategoryID";
    private final static String    MAP_DOC_FOLDERIDS            = "FolderIDs";
    private final static String    MAP_DOC_PATHLIST             = "pathList";
    private final static String    MAP_DOC_RULEID               = "RuleID";
    private final static String    MAP_DOC_BO_DOC               = "BOdoc";
    public final static String     MAP_DOC_CONTENTREL           = "DocContentRel";
    public final static String     MAP_DOC_IMPACTREL            = "DocImpactRel";
    public final static String     MAP_DOC_FOLDERNAMES          = "FolderNames";
    public final static String     MAP_DOC_FILES                = "DocFiles";

    private final static String    MAP_RULE_IMPORT_TITLESPECIFICATION = "titleSpecification";
    private final static String    MAP_RULE_IMPORT_TITLEUSERDEFINED   = "titleUserDefined";
    private final static String    MAP_RULE_IMPORT_IMPORTCATEGORY     = "importCategory";
    private final static String    MAP_RULE_IMPORT_COMMENT            = "docDescription";
    private final static String    MAP_RULE_IMPORT_IMPORTDOCTYPE_C    = "importDocType_C";
    private final static String    MAP_RULE_IMPORT_IMPORTDOCPOLICY_C  = "importDocPolicy_C";
    private final static String    MAP_RULE_IMPORT_CONTENTREL_C       = "contentRel_C";
    private final static String    MAP_RULE_IMPORT_IMPACTREL_C        = "impactRel_C";
    private final static String    MAP_RULE_IMPORT_ATTRIBUTEGROUPS    = "attributeGroups";

    private final static String    MAP_RULE_DELETE_SOURCEDOCTITLE     = "sourceDocTitle";
    private final static String    MAP_RULE_DELETE_CONTENTREL         = "contentRel";
    private final static String    MAP_RULE_DELETE_IMPACTREL          = "impactRel";
    private final static String    MAP_RULE_DELETE_DELETESOURCE       = "deleteSource";
    private final static String    MAP_RULE_DELETE_DELETEDOCTYPE      = "deleteDocType";

    private final static String    interfaceSelectClause = "interface.name";
    private final static String    parameterString       = "Parameter";

    static private final String    DUMMY_FOLDER_FOR_DOC  = "Test_DOC_Folder";
    static private final String    DOWNLOAD_SKELETON     = "NULL";


    /**
     * getImportDocuments - returns the list of rules and documents which are compatible
     * with those rules as an XML string.
     * 
     * @param context
     * @param objectId
     * @return the xml containing rules and documents.
     * @throws Exception
     */
    public static String getImportDocuments(Context context, String objectId, String directoryString) throws Exception
    {
        return getImportDocuments(context, objectId, directoryString, null);
    }

    /**
     * getImportDocuments - returns the list of rules and documents which are compatible
     * with those rules as an XML string.
     * 
     * @param context
     * @param objectId
     * @return the xml containing rules and documents.
     * @throws Exception
     */
    public static String getImportDocuments(Context context, String objectId, String directoryString, String timeStamp) throws Exception
    {
        // "false" is passed as apply, so this string form never runs in preview mode.
        return XMLUtil.toXML(getImportDocuments(context, objectId, directoryString, "false", timeStamp));

    }

    /**
     * getImportDocuments - returns the list of rules and documents which are compatible
     * with those rules as an XML document.
     * 
     * @param context
     * @param objectId the id of the Simulation it will query the architecture on
     * @return the XML document containing rules and documents.
     * @throws Exception
     */
    public static Document getImportDocuments(Context context, String objectId, String directoryString, String apply, String timeStamp) throws Exception 
    {
        _logger.entry(new Object[] {"Getting import documents info."});
        // Rules are read from the definition attribute, under the "ImportRules" entry, for the
        // given time stamp.
        MapList rules = getAllRules(context, objectId, ATTRIBUTE_DEFINITION, "ImportRules", timeStamp);
        _logger.debug("As no rule is passed in web service getting rules from definition.");
        return getImportDocuments(context, objectId, directoryString, rules, apply, timeStamp);
    }

    /**
     * getImportDocuments - returns the list of rules and documents which are compatible with
     * those rules as an XML document.
     * 
     * @param context
     * @param objectId the id of the Simulation it will query the architecture on
     * @param rules the id of the set rules it will be applied on.
     * @return the XML document containing rules and documents.
     * @throws Exception
     */
    public static Document getImportDocuments(Context context, String objectId, String directoryString, 
            MapList rules, String apply, String timeStamp) throws Exception 
            {
        return getImportDocuments(context, objectId, directoryString, rules, apply, timeStamp, null);
            }

    /**
     * getImportDocuments
     * 
     * @param context matrix.db.Context
     * @param objectId java.lang.String
     * @param directoryString java.lang.String
     * @param rules com.matrixone.apps.domain.util.MapList - list of rules
     * @param apply java.lang.String
     * @return Document
     * @throws Exception
     */
    public static Document getImportDocuments(Context context, String objectId, String directoryString, 
            MapList rules, String apply, String timeStamp,
            Map<String, String> attributeNameMap) throws Exception 
            {
        _logger.entry(new Object[] {"Getting import documents"});
        // The parameter named apply turns on preview mode when it is "true". In preview mode,
        // data-handler documents are skipped below.
        boolean preview = apply != null && apply.equalsIgnoreCase("true");
        Document doc = new Document();
        Element checkinEl = new Element("CheckIn");
        doc.setRootElement(checkinEl);
        Element docElements = new Element("Documents");
        checkinEl.addContent(docElements);

        Element warningList = new Element("warningList");
        checkinEl.addContent(warningList);
        Element errorList = new Element("errorList");
        checkinEl.addContent(errorList);

        boolean dirStringIsEmptyOrNull = false;
        // With no usable object id, the empty CheckIn skeleton is returned. Its Documents,
        // warningList and errorList children are already present. The literal "null" is treated
        // like a missing value.
        if( objectId == null || "".equals(objectId) || "null".equals(objectId) )
        {
            return doc;
        }

        if (   directoryString == null 
                || "".equals(directoryString) 
                || "null".equals(directoryString) )
        {
            dirStringIsEmptyOrNull =  true;           
        }

        MapList fileList = null;

        if( dirStringIsEmptyOrNull != true )
        {
            fileList = RemoveDuplicates(context, objectId, directoryString);
        }

        // fileList is still null when no directory was given, so removeInvalidNameFiles must
        // accept null.
        removeInvalidNameFiles(context, warningList, fileList);

        _logger.debug("File list after removing duplicates and invalids :"+fileList);

        // The rules list must not be null here. An empty list produces only a warning and an XML
        // document with no entries.
        if (rules.size() == 0)
        {
            Element warningMsg = new Element("warningMsg");
            String msg = SimulationUtil.getI18NString(context, "smaSimulationCentral.Import.Warning.NoRules");
            warningMsg.setText(msg);
            warningList.addContent(warningMsg);                
            _logger.warn(msg);
        }

        StringList selectables = new StringList();  

        MapList docList = null;

        // When an attribute name map is given, documents are fetched with those attribute names
        // and without object parameters.
        if(attributeNameMap != null)
        {
            StringList attributeNameList = new StringList(attributeNameMap.values().toArray(new String[]{}));
            docList = getAllDocsWithoutObjectParam(context, objectId, attributeNameList);
        }
        else
        {
            docList = getAllDocs(context, objectId); 
        }

        if (rules.size() > 0 )
        {
            _logger.debug("Document list: " + docList.toString());
            StringList strListCAT = getALLCAT(context, objectId);
            _logger.debug("Category List: " + strListCAT);

            if (dirStringIsEmptyOrNull != true)
            {
                // Import rules are applied only when there is a directory to scan. Without one,
                // only data-handler rules can produce Document elements.
                applyImportRules(context, objectId, rules, docList, fileList, preview, warningList, errorList, attributeNameMap);
            }


            // Create XML for import of files and objects.

            String relContentIs = SimulationUtil.getSchemaProperty(context, "relationship_SimulationData");
            String idSplitter = "\\.";

            ListIterator pit = rules.listIterator();
            MapList noFileRules = new MapList();

            // For rules that create objects with no files
            while (pit.hasNext()) {
                HashMap rule = (HashMap)pit.next();
                String ruleName = (String) rule.get("name");
                String methodStr = (String)rule.get("Method");
                String enbled = (String)rule.get("enabled");
                // A rule without an "enabled" value throws a NullPointerException here. Only
                // enabled rules with a Method become data-handler entries.
                if ( enbled.equalsIgnoreCase("TRUE") && methodStr != null && methodStr.length()>0 ) {

                    String refIdStr = (String)rule.get("referenceId");
                    String dataHandlerStr = (String)rule.get("dataHandler");
                    String applicationName = ( String )rule.get( "CommandLine" );

                    // Check if ID is UUID, get Physical ID if exist or use the current one
                    String refIdOldStr = refIdStr;
                    // The reference may be given as a UUID. When no PLM object id can be resolved,
                    // the original value is kept.
                    refIdStr = SlmUtil.getPLMObjectIDfromUUID(context, objectId, refIdStr, relContentIs, "*", true );
                    if( null == refIdStr || "".equals(refIdStr) )
                    {
                        refIdStr = refIdOldStr;
                    }

                    if (   SimulationUtil.exists(context, refIdStr) 
                            && SimulationUtil.exists(context, dataHandlerStr) )
                    {
                        HashMap noFileRuleMap = new HashMap();	
                        noFileRuleMap.put("Method",methodStr);
                        noFileRuleMap.put("referenceId",refIdStr);
                        noFileRuleMap.put("dataHandler",dataHandlerStr);
                        noFileRuleMap.put("processed","true");
                        noFileRuleMap.put( "CommandLine", applicationName );
                        noFileRuleMap.put("name",ruleName); 
                        noFileRules.add(noFileRuleMap);

                    }
                }
                // File maps are added to the same list as the data-handler rules, grouped in rule
                // order. Each file matches by its RuleName. This step runs only when a directory
                // was given, because fileList stays null otherwise.
                if( dirStringIsEmptyOrNull != true )
                {
                    // For rules that create objects with files using no objects
                    ListIterator dit2 = fileList.listIterator();
                    while (dit2.hasNext()) {
                        HashMap fileMap = (HashMap)dit2.next();
                        String ruleNameInMap = (String)rule.get("name");
                        String ruleName1 = (String)fileMap.get("RuleName");
                        if ( ruleNameInMap.equals(ruleName1)){
                            noFileRules.add(fileMap);
                        }
                    }
                }	
            }

            ListIterator noFileRulesItr = noFileRules.listIterator();
            StringList vpmDocIdsList_1 = new StringList();
            double documentFileSize_1 = 0;
            while (noFileRulesItr.hasNext())
            {
                HashMap ruleHashMap = (HashMap) noFileRulesItr.next();

                // Every entry in noFileRules must carry a "processed" value. A file map without it
                // would throw a NullPointerException here.
                if ( ((String) ruleHashMap.get("processed")).equalsIgnoreCase("true"))
                {
                    String datahandlerStr = (String) ruleHashMap.get("dataHandler");
                    String methodStr = (String) ruleHashMap.get("Method");
                    String cmdLine = (String) ruleHashMap.get("CommandLine");

                    if(cmdLine == null)
                        cmdLine = "";

                    // A non-empty Method marks a data-handler rule that creates objects without
                    // files. Otherwise the entry is a file map, and a Document element is built
                    // for it.
                    if (methodStr != null && methodStr.length() > 0)
                    {

                        String referenceIdStr = (String) ruleHashMap.get("referenceId");
                        if(referenceIdStr == null)
                        {
                            referenceIdStr = "";
                        }
                        String ruleNameStr = (String) ruleHashMap.get("name");
                        // In preview mode no data-handler Document elements are produced. File
                        // entries are still listed below.
                        if (!preview)
                        {
                            if (  SimulationUtil.exists(context, referenceIdStr) 
                                    && SimulationUtil.exists(context, datahandlerStr) )
                            {
                                Element docElement_2 = new Element("Document");
                                boolean isDocElementCreated_1 = setDataHandlerDocumentData(context, objectId, docElement_2, 
                                        ruleNameStr, referenceIdStr, datahandlerStr, cmdLine, methodStr);
                                if( isDocElementCreated_1 )
                                {
                                    docElements.addContent( docElement_2 );      
                                }
                            }
                        }//End of if(!preview)
                    }
                    else
                    {
                        //Files tobe imported shall be created here
                        Element docElement = new Element("Document");

                        docElement.setAttribute("DocID", (String) ruleHashMap.get("DocID"));

                        // ProcessContent is set only when the file's category is not already
                        // present on the simulation, so content handling is requested just for new
                        // categories.
                        if (!strListCAT.contains((String) ruleHashMap.get("CategoryName")))
                            docElement.setAttribute("ProcessContent", "true");

                        docElement.setAttribute("DocID", (String) ruleHashMap.get("DocID"));
                        docElement.setAttribute("DocName", (String) ruleHashMap.get("DocName"));
                        docElement.setAttribute("DocTitle", (String) ruleHashMap.get("DocTitle"));
                        // Provide CAD category in web service
                        if( (String) ruleHashMap.get("CategoryName") != null )
                        {
                            docElement.setAttribute("CategoryName", (String) ruleHashMap.get("CategoryName"));
                        }
                        String ruleName = (String) ruleHashMap.get("RuleName");
                        docElement.setAttribute("RuleName", ruleName);
                        String revisionStr = (String) ruleHashMap.get("revision");
                        if (datahandlerStr != null && datahandlerStr.length() > 0 )
                        {
                            if(SimulationUtil.exists(context, datahandlerStr))
                            {
                                DomainObject docObj = new DomainObject(datahandlerStr);
                                StringList busSelectList = new StringList();
                                busSelectList.add("attribute[Application Name]");
                                busSelectList.add("attribute[Application Version]");
                                busSelectList.add("physicalid");
                                Map objMap = docObj.getInfo(context, busSelectList );

                                String dhId = (String) objMap.get("physicalid");
                                if (dhId == null) dhId = "";

                                String appName = (String) objMap.get("attribute[Application Name]");
                                if (appName == null) appName = "";

                                String versionStr = (String) objMap.get("attribute[Application Version]");
                                if (versionStr == null) versionStr = "";

                                docElement.setAttribute("ApplicationVersion", versionStr);
                                docElement.setAttribute("ApplicationName", appName);
                                docElement.setAttribute("ApplicationArgument", "");
                                docElement.setAttribute("dataHandler", dhId);

                                docElement.setAttribute( "CommandLine", cmdLine );
                                docElement.setAttribute("Method", (String) ruleHashMap.get("Method"));
                            } //end of if (SimulationUtil.exists(context, datahandlerStr))
                        } // end of if (datahandlerStr != null && datahandlerStr.length() > 0 )
                        if (revisionStr != null)
                        {
                            try {
                                // A revision that is not an integer is replaced by "1". A missing
                                // revision is written as an empty attribute.
                                Integer.parseInt(revisionStr);
                            } catch (Exception e) {
                                revisionStr = "1";
                            }
                            docElement.setAttribute("revision", revisionStr);
                        }
                        else docElement.setAttribute("revision", "");


                        String fileVersion = (String) ruleHashMap.get("FileVersion");
                        if (fileVersion != null)
                            docElement.setAttribute("FileVersion", fileVersion);
                        String warnLock = (String) ruleHashMap.get("WarnLock");
                        if (warnLock != null)
                            docElement.setAttribute("WarnLock", warnLock);

                        addScriptCommands(ruleHashMap, docElement);

                        String comment = (String) ruleHashMap.get("DocDescription");
                        if (comment != null)
                            docElement.setAttribute("DocDescription", comment);

                        String fileFormat = "generic";
                        String curDocId = (String) ruleHashMap.get("DocID");
                        if (SlmUtil.isVPMDocument(context, curDocId))
                        {
                            fileFormat = "1";
                            if (!vpmDocIdsList_1.contains((String) ruleHashMap.get("DocID")))
                                vpmDocIdsList_1.add((String) ruleHashMap.get("DocID"));

                            // Keep the file only if its extension matches the primary mime type of the document
                            String fileName = (String) ruleHashMap.get("FileName");
                            DomainObject boDocObj = new DomainObject( curDocId );

                            StringList busSelectList = new StringList();
                            busSelectList.add("attribute[PLMDMTDocument.V_PrimaryMimetype]");									

                            Map	docMap = boDocObj.getInfo( context, busSelectList );
                            // The extension is taken as the text after the last dot. A name with
                            // no dot yields the whole name.
                            String[] splitFileName = fileName.split(idSplitter);
                            String fileType = splitFileName[splitFileName.length-1];				
                            // For VPM documents, a file whose extension differs from the primary
                            // mime type attribute is skipped entirely, so no Document element is
                            // created for it. For example, "mesh.stl" is dropped when the primary
                            // type is "cgr".
                            if(fileType !=null && !fileType.equals( (String)(docMap.get("attribute[PLMDMTDocument.V_PrimaryMimetype]")) ) )
                            {		
                                continue;
                            }
                        } // end of if (SlmUtil.isVPMDocument(context, curDocId))
                        docElement.setAttribute("FileFormat", fileFormat);
                        docElement.setAttribute("FileName", (String) ruleHashMap.get("FileName"));
                        docElement.setAttribute("FileSize", (String) ruleHashMap.get("FileSize"));
                        docElement.setAttribute("UseCatName", (String) ruleHashMap.get("UseCatName"));
                        docElement.setAttribute("isImage", (String) ruleHashMap.get("isImage"));

                        docElement.setAttribute("LockIt", "false");
                        docElement.setAttribute("Append", "true");
                        docElement.setAttribute("Store", "");
                        docElement.setAttribute("LocationOverride", "");

                        //the folders..
                        Element folderEl = new Element("Paths");
                        StringList paths = new StringList();
                        // A value in the path list that is not a StringList leaves the empty list
                        // in place. A null value would still fail at the iterator call below.
                        try
                        {
                            paths = (StringList) ruleHashMap.get(MAP_FILE_PATHLIST);                    
                        }	
                        catch(ClassCastException cce)
                        {
                        }
                        Iterator iterPaths = paths.iterator();
                        while (iterPaths.hasNext())
                        {
                            Element fel = new Element("Path");
                            fel.setAttribute("path", (String)iterPaths.next());
                            folderEl.addContent(fel);
                        }
                        docElement.addContent(folderEl);

                        // check for valid file names!!!!
                        if ( fileNameIsValid(context, objectId, docElement.getAttributeValue("FileName")) )
                        {
                            docElements.addContent(docElement);
                            // Only entries that pass the file name check add to TotalFileSize.
                            // FileSize must be a parseable number here, or a NumberFormatException
                            // ends the whole call.
                            documentFileSize_1 = documentFileSize_1 + Double.parseDouble((String)ruleHashMap.get("FileSize"));
                        }
                    } // end of else- if (methodStr != null && methodStr.length() > 0)
                }//end of if ( ((String) ruleHashMap.get("processed")).equalsIgnoreCase("true")) 
            }// end of while (noFileRulesItr.hasNext())
            
            // Each VPM document collected while building the entries is now reconciled against its
            // engineering file name.
            for (Iterator<String> VPMDocIdsItr =  vpmDocIdsList_1.iterator(); VPMDocIdsItr.hasNext();)
            {
                String currentDocId =  VPMDocIdsItr.next();
                String enggFileName = SlmUtil.getEnggDocFileName(context, currentDocId); // Get ENGG doc file name
                int count1 = 0;
                String currentFileName;
                List elements = docElements.getChildren("Document");
                Element element;
                Iterator currentElementItr1;
                for (Iterator elementsItr1 = elements.iterator(); elementsItr1.hasNext(); ){
                    element = (Element) elementsItr1.next();
                    if(element.getAttributeValue("DocID").equals(currentDocId))
                            count1 = count1 +1;
                }
                if (count1 > 1){
                    currentElementItr1 = elements.iterator();
                    while (currentElementItr1.hasNext())
                    {
                        element = (Element) currentElementItr1.next();
                        currentFileName = element.getAttributeValue("FileName");
                        // When a VPM document has more than one file entry, only the entry whose
                        // name equals the engineering file name (ignoring case) is kept. Each
                        // removed entry's size is taken off the running total.
                        if (currentDocId.equals(element.getAttributeValue("DocID")) && !enggFileName.equalsIgnoreCase(currentFileName))
                        {
                            // The element is removed through the iterator as well as from the
                            // parent, which avoids a ConcurrentModificationException on the live
                            // children list.
                            currentElementItr1.remove();
                            docElements.removeContent(element);
                            documentFileSize_1 = documentFileSize_1 - Double.parseDouble(element.getAttributeValue("FileSize"));
                        }
                    }
                }
                else if (count1 == 1)
                {
                    Element element2;
                    Iterator currentElementItr2 = elements.iterator();
                    while (currentElementItr2.hasNext())
                    {
                        element2 = (Element) currentElementItr2.next();
                        String currentElementDocId_1 = element2.getAttributeValue("DocID");
                        currentFileName = element2.getAttributeValue("FileName");
                        // With a single entry whose name differs from the engineering file name,
                        // that entry is kept. The document's VPM file name attribute is updated to
                        // match it instead.
                        if (currentDocId.equals(currentElementDocId_1) && !enggFileName.equalsIgnoreCase(currentFileName))
                        {
                            new DomainObject(currentDocId).setAttributeValue(context, ATTRIBUTE_VPM_FILE_NAME, currentFileName);
                        }
                    }
                }
            }
            docElements.setAttribute("TotalFileSize", Double.toString(documentFileSize_1));

        } //end of if (rules.size() > 0 )

        return doc;
            }

    /**
     * addScriptCommands
     * 
     * @param rule java.util.HashMap
     * @param docElement com.matrixone.jdom.Element
     */
    private static void addScriptCommands(HashMap rule, Element docElement)
    {
        String preProcessCmd = (String)rule.get( "preProcessCmd" );
        if( preProcessCmd != null )
        {
            docElement.setAttribute("preProcessCmd", preProcessCmd );
        }
        String postProcessCmd = (String)rule.get( "postProcessCmd" );
        if( postProcessCmd != null )
        {
            docElement.setAttribute("postProcessCmd", postProcessCmd );
        }
    }

    private static int getLength(Object[] array)
    {
        return null != array ? array.length : 0;
    }
    
    /**
     * Generates XML needed to import images using a CheckinStart ticket.
     * 
     * @param objectIds the id of the objects to import image into
     * @param fileNames the corresponding image names
     */
    private static String getImageImportTicket(final Context context, final String [] objectIds, final String [] fileNames,
            final String rootdir) throws Exception
    {
        final int numberOfObjects = getLength(objectIds);
        final int numberOfFileNames = getLength(fileNames);

        // Both arrays are matched by index, so they must have the same length. A null array counts
        // as length 0, so two nulls produce an empty ticket.
        if (numberOfObjects != numberOfFileNames)
            throw new IllegalArgumentException("objectIds.length != fileNames.length");
        
        Document ticketXML = new Document();
        
        Element rootElement = new Element("CheckinTicket");
        
        ticketXML.setRootElement(rootElement);
        
        List<BusinessObjectProxy> busProxies = new ArrayList<BusinessObjectProxy>(numberOfObjects);
        
        for(int i = 0; i<numberOfObjects; i++)
        {
            String fileName = fileNames[i];
            
            if ( checkIfImage(context, fileName) )
            {
                DomainObject staObject = DomainObject.newInstance(context, objectIds[i]);
                DomainObject imageObject = DomainObject.newInstance(context, DomainObject.TYPE_IMAGE_HOLDER);
                
                // Check if the object has an Image holder object already attached to it.
                
                String imageHolderId = (String) staObject.getInfo(context, DomainObject.SELECT_IMAGE_HOLDER_ID);
                
                // A new Image Holder is created and connected only when the object has none. An
                // existing holder is reused, so repeated imports do not pile up holders.
                if (imageHolderId == null)
                {
                
                    imageObject.createAndConnect(context, DomainObject.TYPE_IMAGE_HOLDER, DomainObject.RELATIONSHIP_IMAGE_HOLDER, staObject, false);
                
                    StringList info = new StringList(2);
                
                    info.add(DomainObject.SELECT_ID);
                
                    Map imageMap = (Map) imageObject.getInfo(context, info);
                
                    imageHolderId = (String) imageMap.get(DomainObject.SELECT_ID);
                }                
                else {
                    imageObject.setId(imageHolderId);
                }                
                
                
                if (imageHolderId != null)
                {
                
                    StringList cadFormat;
                                
                    try {
                        // If the property is missing or cannot be read, the CAD list is empty, so
                        // every image name ends in ".jpg".
                        cadFormat = FrameworkUtil.split(FrameworkProperties.getProperty(context, "emxComponents.3DXML.CADFormats.Extensions"), ",");
                    }
                    catch(Exception exp) {
                        cadFormat = new StringList();
                    }
                    String imageName = fileName;
                    
                    // Files whose extension is in the configured CAD list get a ".3dxml" primary
                    // image name; all other files get ".jpg". For example, "part.CATPart" becomes
                    // "part.3dxml" if "catpart" is listed, and "photo.png" becomes "photo.jpg".
                    if ( cadFormat.contains( DirectoryServices.getFileExtension(imageName).toLowerCase() ) )
                    {
                        imageName = DirectoryServices.getFileBaseName(imageName) + ".3dxml";
                    }
                    else
                        imageName = DirectoryServices.getFileBaseName(imageName) + ".jpg";
                    
                    imageObject.setAttributeValue(context, DomainObject.ATTRIBUTE_PRIMARY_IMAGE, imageName);
                    
                    BusinessObjectProxy bop = new BusinessObjectProxy(imageHolderId, "generic", fileName, true, true);
                    busProxies.add(bop);
                }
                
                
                
            }
        }
        
        try 
        {
            Element imageTicketElement = new Element("Ticket");

            // Every image holder collected above goes into one CheckinStart ticket, which covers
            // all the files in a single upload.
            TicketWrapper tw = CheckinStart.doIt( context, rootdir, "", "", (List<BusinessObjectProxy>)busProxies );

            if (tw != null) 
            {
                imageTicketElement.setAttribute("ActionURL", tw.getActionURL());
                imageTicketElement.setAttribute("ExportString", tw.getExportString());

                // This call fails if no file passed checkIfImage and the list is empty. The catch
                // below then swallows the error, so the ticket XML is returned with no Ticket
                // element.
                BusinessObjectProxy bop0 = busProxies.get(0);
                StringBuilder sb = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();

                sb.append(bop0.getFileName());
                sb2.append(bop0.getOID());

                for(int i = 1; i < busProxies.size(); i++) {
                    bop0 = busProxies.get(i);

                    // The ids are joined with TICKET_IMAGE_INFO_SEP so that
                    // generateThumbnails(context, xmlString, fcsEnabled) can split them again.
                    // Filename and ImageHolderId keep the same order, so entry i of one list
                    // matches entry i of the other.
                    sb.append(TICKET_IMAGE_INFO_SEP).append(bop0.getFileName());
                    sb2.append(TICKET_IMAGE_INFO_SEP).append(bop0.getOID());
                }

                imageTicketElement.setAttribute("Filename", sb.toString());
                imageTicketElement.setAttribute("ImageHolderId", sb2.toString());

                rootElement.addContent(imageTicketElement);
            }

        }
        catch (Exception fEx) 
        {
        }
		        
        return XMLUtil.toXML(ticketXML);
    }
    
    public static String getImageImportTicket(final Context context, final String objectId, final String fileName,
            final String rootdir) throws Exception
    {
        return getImageImportTicket(context, new String [] { objectId }, new String [] { fileName }, rootdir);
    }
    
    public static String getMultiImageImportTicket(final Context context, String xmlString, final String rootdir) throws Exception
    {
        Document jdom = XMLUtil.parseXML(xmlString);
        Element roData = jdom.getRootElement();
        List<Element> elements = roData.getChildren("Document");        
        
        final int numberOfActions = elements.size();
        final String [] objectIds = new String[numberOfActions];
        final String [] fileNames = new String[numberOfActions];
        
        for (int i = 0; i < numberOfActions; i++) {
            Element element = (Element) elements.get(i);
            fileNames[i] = element.getAttributeValue("FileName");
            objectIds[i] =  element.getAttributeValue("DocID");
        }

        return getImageImportTicket(context, objectIds, fileNames, rootdir);
    }
    
        private static String generateThumbnails(final Context context, final String [] objectIds, final String fcsEnabled, final String[] fileNames) throws Exception
    {
    	final int numberOfObjects = getLength(objectIds);
    	final int numberOfFileNames = getLength(fileNames);

    	if (numberOfObjects != numberOfFileNames)
    		throw new IllegalArgumentException("objectIds.length != fileNames.length");

    	HashMap paramMap = new HashMap();

    	paramMap.put("fcsEnabled", fcsEnabled);

    
    	// With zero objects the loop does not run and the result is "OK".
    	for(int i = 0; i < numberOfObjects; i++) 
    	{
        	paramMap.put("objectId", objectIds[i]);
	    	paramMap.put("fileName", fileNames[i]);
    	
	    	String [] args = (String [])JPO.packArgs(paramMap);

	    	try
	    	{
	        	// The same paramMap is reused for each object, with objectId and fileName
	        	// overwritten on each pass. The first failing invocation returns "KO" straight
	        	// away, and later objects are not processed.
	        	JPO.invoke(context, "smaImageManager", new String[]{}, "smaGenerateThumbnails", args);
	    	}
	    	catch (Exception ex) 
	    	{
				return "KO";
			}
    	}
        
        return "OK";
    }

    public static String generateThumbnails(final Context context, final String objectId, final String fcsEnabled, final String fileName) throws Exception
    {
        return generateThumbnails(context, new String [] { objectId }, fcsEnabled, new String [] { fileName });
    }

    public static String generateThumbnails(final Context context, String xmlString, final String fcsEnabled) throws Exception
    {
    	Document jdom = XMLUtil.parseXML(xmlString);
        Element roData = jdom.getRootElement();
        Element ticket = roData.getChild("Ticket");
        
        String objectIds_string = ticket.getAttributeValue("ImageHolderId");
        String fileNames_string = ticket.getAttributeValue("Filename");
        
        // The separator contains no regex metacharacters, so split matches it literally. The two
        // strings must split into equal counts, or the callee throws IllegalArgumentException. For
        // example, "a/~~/b" yields two ids.
        String [] objectIds = objectIds_string.split(TICKET_IMAGE_INFO_SEP);
        String [] fileNames = fileNames_string.split(TICKET_IMAGE_INFO_SEP);
        
        return generateThumbnails(context, objectIds, fcsEnabled, fileNames);
    }


    //Undo the image checkout done with the corresponding file
    public static String undoCheckout(Context context, String docID, String fileName) throws Exception
    {
        // An unknown document ID is reported as an exception rather than as "KO", so callers see
        // the two failures differently.
        if(!SimulationUtil.exists(context,docID))
        {
            String sErrorMsg = SimulationUtil.getI18NString(context,"Error.ExecServices.DocIdInvalid") ; 
            throw new MatrixException(sErrorMsg);
        }
        // Any exception after the existence check leaves the result at "KO"; "OK" is returned only
        // when every step completes.
        String retVal = "KO";
        try 
        {

            CommonDocument doc = (CommonDocument) DomainObject.newInstance(context, docID);
            StringList selectList = new StringList(4);
            selectList.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
            selectList.add(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
            selectList.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
            selectList.add("format.file.name");
            selectList.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
            selectList.add("locked");

            Map m = doc.getInfo(context, selectList);
            boolean moveFilesToVersion = new Boolean((String) m
                    .get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION))
                    .booleanValue();
            StringList fileformatnamevec = new StringList();

            // A select that returns one value comes back as a String instead of a StringList, so
            // the cast failure is caught and the single value is wrapped in a list. The same
            // pattern repeats for each multi-valued select below.
            try 
            {
                fileformatnamevec = (StringList) m.get("format.file.name");
            } 
            catch (ClassCastException classCastException) 
            {
                fileformatnamevec.add((String) m.get("format.file.name"));
            }

            StringList lockerlist = new StringList();
            try
            {
                lockerlist = (StringList) m
                        .get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
            } 
            catch (ClassCastException classCastException) 
            {
                lockerlist
                        .add((String) m
                                .get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER));
            }

            StringList fileNamesList = new StringList();

            try
            {
                fileNamesList = (StringList) m
                        .get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
            } 
            catch (ClassCastException classCastException) 
            {
                fileNamesList
                        .add((String) m
                                .get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION));
            }

            StringList activeFileVersionIdList = new StringList();

            try 
            {
                activeFileVersionIdList = (StringList) m
                        .get(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
            } 
            catch (ClassCastException classCastException) 
            {
                activeFileVersionIdList
                        .add((String) m
                                .get(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID));
            }
            boolean isLocked = new Boolean((String)m.get("locked")).booleanValue();


            //Check attribute allowFileVersioning value
            boolean allowFileVersioning = CommonDocument.allowFileVersioning(context, docID);

            // A single empty format-file entry means the document has no files, so the list is
            // treated as absent and no index lookup is made on it.
            if (fileformatnamevec != null && fileformatnamevec.size() == 1)
            {
                String st = (String) fileformatnamevec.get(0);
                if (st == null || "".equals(st))
                {
                    fileformatnamevec = null;
                }
            }

            int newFileIndex = -1;
            // Which list is searched depends on the versioning mode: active-version file names
            // when files move to versions or file versioning is allowed, otherwise the file names
            // stored on the document's formats. lastIndexOf picks the latest entry when a name
            // repeats.
            if (moveFilesToVersion)
            {
                if (fileNamesList != null)
                { 
                    newFileIndex = fileNamesList.lastIndexOf(fileName);
                }
            }
            else
            {
                if (allowFileVersioning) {
                    if (fileNamesList != null)
                    {
                        newFileIndex = fileNamesList.lastIndexOf(fileName);
                    }
                }
                if (!allowFileVersioning) {

                    if(fileformatnamevec!= null)
                    {
                        newFileIndex = fileformatnamevec.lastIndexOf(fileName); 
                    }
                }
            }

            String lockerListStr = null;
            if (newFileIndex != -1)
            {

                // With file versioning, only the version object is unlocked, and only when the
                // current user holds its lock (compared case-insensitively). Without it, the whole
                // document is unlocked if it is locked, regardless of who holds the lock.
                if (allowFileVersioning)
                {	
                    if (lockerlist != null)
                    {
                        lockerListStr = (String) lockerlist.get(newFileIndex);
                    }
                    if (lockerListStr != null && lockerListStr.equalsIgnoreCase(context.getUser()))
                    {
                        DomainObject boVersion = DomainObject.newInstance(context, CommonDocument.TYPE_DOCUMENTS);
                        boVersion.setId((String)activeFileVersionIdList.get(newFileIndex));
                        boVersion.unlock(context);
                    }
                }
                else
                {
                    if(isLocked)
                    {
                        doc.unlock(context);
                    }
                }
            }
            // "OK" is also returned when the file is not found or nothing needed unlocking.
            retVal = "OK";
        }
        catch(Exception e)
        {
        }
        return retVal;
    }


    /**
     * Builds a CheckinTicket XML document for the files described in callbackAction, creating or
     * revising document versions as needed before starting the FCS checkin.
     */
    private static String getImportTicket(Context context, String fcsUserHashPW, String oid, String callbackAction, boolean multiFile) 
    throws Exception
    {
        Document document = new Document();

        Element rootElement = new Element("CheckinTicket");
        document.setRootElement(rootElement);

        try 
        {
            // The abort check runs before any parsing, so an abort signal returns a ticket with
            // AbortValue true and no checkin is started.
            if ( fcsUserHashPW != null && !fcsUserHashPW.equals("") && checkIfAbort(context, fcsUserHashPW) )  
            {
                //if this is an abort signal, don't check anything else and output a ticket with the abort value set to true
                Element ticketElement = new Element("Ticket");
                ticketElement.setAttribute("AbortValue", "true");
                rootElement.addContent(ticketElement);
                String sMessage = XMLUtil.toXML(document);
                return sMessage;
            }

            MapList documentsList = ImportExportServices.GetDocumentsFromXML(callbackAction);
            // An empty document list yields an empty string, not an XML ticket, so callers must
            // handle both shapes.
            if ( documentsList.size() == 0 )
            {
                return "";
            }
            // Store and location override are read from the first entry only and apply to every
            // file in the request.
            HashMap fileDocStoreNode = (HashMap)documentsList.get(0);
            String store = (String)fileDocStoreNode.get("Store");
            String locOverride = (String)fileDocStoreNode.get("LocationOverride");
            ArrayList busProxyList = new ArrayList();
            StringList objectSelects = new StringList(5);            
            objectSelects.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);            
            objectSelects.add(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);            
            objectSelects.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
            objectSelects.add("format.file.name");
            objectSelects.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
            objectSelects.add("locker");
            String [] oidList = new String[documentsList.size()];
            for (int listCount = 0 ; listCount < documentsList.size(); listCount++) {
                fileDocStoreNode = (HashMap)documentsList.get(listCount);
                oidList[listCount]=(String)fileDocStoreNode.get("DocID");
            }
            BusinessObjectWithSelectList allObjects = null;            
            // All documents are fetched in one call so the per-file loop reads select data by
            // position instead of querying each object.
            allObjects = BusinessObject.getSelectBusinessObjectData(context,oidList, objectSelects);             
            int counter = 0;
            StringBuilder locFileName = new StringBuilder();
            for(Iterator iter=documentsList.listIterator(); iter.hasNext(); counter++)
            {
                fileDocStoreNode = (HashMap)iter.next();
                String docId = (String)fileDocStoreNode.get("DocID");
                String format = (String) fileDocStoreNode.get("FileFormat");
                String fileN = (String)fileDocStoreNode.get("FileName");
                String lockit = (String) fileDocStoreNode.get("LockIt");
                String append = (String) fileDocStoreNode.get("Append");
                String checkinComment = (String) fileDocStoreNode.get("DocDescription");
                List pathListAsBuilder =(List)fileDocStoreNode.get("pathList");                   
                locFileName.delete(0, locFileName.length());
                Iterator it = pathListAsBuilder.iterator();
                while (it.hasNext()) {
                    Object str = it.next();
                    locFileName.append(str);
                    locFileName.append('/');
                }  
                boolean lock = false;
                if ("True".equalsIgnoreCase(lockit))
                {
                    lock = true;
                }
                else
                {
                    lock = false;
                }
                int vcIndex = 0;
                boolean append2 = true;
                if ("True".equalsIgnoreCase(append))
                {
                    append2 = true;
                }
                else
                {
                    append2 = true;
                }

                String version="";
                String revizedDoc=null;
                String revizeComment = null;

                String pattern = "type.kindof[" + SimulationUtil.getSchemaProperty(context, "type_DOCUMENTS") + "]";
                DomainObject object = new DomainObject();
                object.setId(docId);
                String selResult = object.getInfo(context, pattern);
                if ( ("true").equalsIgnoreCase(selResult) ) //can version verify
                { 
                    CommonDocument doc = (CommonDocument) DomainObject.newInstance(context, docId);
                    // counter advances in step with the iterator, so the select data at this index
                    // belongs to the same DocID that was put into oidList at that position.
                    // Reordering either loop would pair a document with another document's data.
                    BusinessObjectWithSelect busObjWithSelect = (BusinessObjectWithSelect)allObjects.getElement(counter);                
                    String strLockBy = (String)busObjWithSelect.getSelectData("locker");
                    // A document-level lock held by another user stops the whole request at once,
                    // returning a ticket flagged DocumentIsLockedByAnotherUser and discarding any
                    // proxies already built. A lock held by the current user forces the checkin to
                    // keep the lock.
                    if ( strLockBy != null && strLockBy.length() > 0 )
                    {
                        if ( !strLockBy.equals(context.getUser()) )
                        {
                            Element ticketElement = new Element("Ticket");
                            ticketElement.setAttribute("DocumentIsLockedByAnotherUser", "true");
                            rootElement.addContent(ticketElement);
                            String sMessage = XMLUtil.toXML(document);
                            return sMessage;
                        }
                        else
                        {
                            lock = true;
                        }
                    }                
                    Map m = null;
                    boolean moveFilesToVersion = new Boolean(
                            (String) busObjWithSelect.getSelectData(CommonDocument.SELECT_MOVE_FILES_TO_VERSION)).booleanValue();

                    StringList fileformatnamevec = new StringList();
                    // getSelectDataList may fail the cast when only one value exists; the single
                    // value is then wrapped so later index lookups still work.
                    try 
                    {
                        fileformatnamevec = busObjWithSelect.getSelectDataList("format.file.name");
                    }
                    catch (ClassCastException classCastException) 
                    {
                        fileformatnamevec.add((String) busObjWithSelect.getSelectData("format.file.name"));
                    }
                    StringList lockerlist = new StringList();
                    try
                    {
                        lockerlist = busObjWithSelect.getSelectDataList(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
                    } 
                    catch (ClassCastException classCastException) 
                    {
                        lockerlist.add((String) busObjWithSelect.getSelectData(CommonDocument.SELECT_ACTIVE_FILE_LOCKER));
                    }
                    StringList fileNamesList = new StringList();
                    try
                    {
                        fileNamesList = busObjWithSelect.getSelectDataList(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
                    } 
                    catch (ClassCastException classCastException) 
                    {
                        fileNamesList.add((String) busObjWithSelect.getSelectData(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION));
                    }

                    StringList activeFileVersionIdList = new StringList();
                    try 
                    {
                        activeFileVersionIdList = busObjWithSelect.getSelectDataList(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
                    } 
                    catch (ClassCastException classCastException) 
                    {
                        activeFileVersionIdList.add((String) busObjWithSelect.getSelectData(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID));
                    }
                    //Check attribute allowFileVersioning value
                    boolean allowFileVersioning = CommonDocument.allowFileVersioning(context, docId);

                    // A single empty format-file entry means the document has no files, so the
                    // list is treated as absent and no index lookup is made on it.
                    if (fileformatnamevec != null && fileformatnamevec.size() == 1)
                    {
                        String st = (String) fileformatnamevec.get(0);
                        if (st == null || "".equals(st))
                        {
                            fileformatnamevec = null;
                        }
                    }

                    int newFileIndex = -1;
                    // Which list is searched depends on the versioning mode: active-version file
                    // names when files move to versions or file versioning is allowed, otherwise
                    // the format file names. lastIndexOf picks the latest entry when a name
                    // repeats.
                    if (moveFilesToVersion)
                    {
                        if (fileNamesList != null)
                        {
                            newFileIndex = fileNamesList.lastIndexOf(fileN);
                        }
                    }
                    else
                    {
                        if (allowFileVersioning)
                        {
                            if (fileNamesList != null)
                            {
                                newFileIndex = fileNamesList.lastIndexOf(fileN);
                            }
                        }
                        if (!allowFileVersioning)
                        {
                            if (fileformatnamevec != null)
                            {
                                newFileIndex = fileformatnamevec.lastIndexOf(fileN);
                            }                    
                        }
                    }

                    m = new HashMap();
                    if(revizeComment == null){
                        revizeComment = checkinComment;
                    }
                    m.put(CommonDocument.ATTRIBUTE_CHECKIN_REASON, revizeComment);                
                    // An index of -1 means the file is not yet among the active files, so a new
                    // version object is created; otherwise the existing file's version is revised.
                    if (newFileIndex == -1) 
                    {                    
                        revizedDoc = doc.createVersion(context, version, fileN,m);
                    }
                    else
                    { 
                        String lockerListStr = null;
                        if (lockerlist != null)
                        {
                            lockerListStr = (String) lockerlist.get(newFileIndex);
                        }                      
                        // The locker list is read at the same index as the file-name list, so both
                        // lists must be in the same order. If the file is locked by a different
                        // user, neither branch runs, revizedDoc stays null and the exception below
                        // is raised.
                        if (lockerListStr != null && lockerListStr.equalsIgnoreCase(context.getUser())) 
                        {
                            revizedDoc = doc.reviseVersion(context, fileN,fileN,m);
                        }
                        else if (lockerListStr == null || lockerListStr.equalsIgnoreCase(""))
                        {
                            if (allowFileVersioning) 
                            {
                                // The active version object is locked before revising so the
                                // revision is held by this user. The checkin reason is then set
                                // again on the revised object with the original comment.
                                DomainObject boVersion = DomainObject.newInstance(context, CommonDocument.TYPE_DOCUMENTS);
                                boVersion.setId((String)activeFileVersionIdList.get(newFileIndex));
                                boVersion.lock(context);                            
                                revizedDoc = doc.reviseVersion(context,fileN,fileN,m);
                                DomainObject obj = new DomainObject(revizedDoc);
                                obj.setAttributeValue(context,CommonDocument.ATTRIBUTE_CHECKIN_REASON,checkinComment);
                            }
                            else
                            {
                                revizedDoc = doc.reviseVersion(context,fileN,fileN,m);                           
                                lock = true;                            
                            }
                        }
                    }
                    if (revizedDoc == null) 
                    {
                        String errorMsg = "getImportTicket: can't make new version of file: "+fileN+" for document: "+docId;
                        throw new Exception(errorMsg);
                    }

                    // When files are not moved to versions, the files are checked into the
                    // document itself, so the proxy targets docId rather than the version object.
                    if (!moveFilesToVersion) 
                    {
                        revizedDoc=docId;
                    }
                                    
                }
                else
                {
                    // Objects that are not a kind of DOCUMENTS skip all versioning and receive the
                    // file directly.
                    revizedDoc=docId;
                }
                // The local path is the pathList entries each followed by a slash, then the file
                // name; for pathList ["a","b"] and file "c.txt" the path becomes "a/b/c.txt". The
                // builder is reused across iterations, so it is emptied at the top of each loop.
                BusinessObjectProxy proxyBus = new BusinessObjectProxy(revizedDoc, format, locFileName.append(fileN).toString(), append2, lock);
                busProxyList.add(proxyBus);                
                // In single-file mode only the first entry is processed and the rest of the list
                // is ignored.
                if (multiFile == false)
                {
                    break;
                }
            }  
            TicketWrapper ticketWrapper = CheckinStart.doIt(context,oid,store,locOverride,busProxyList);
            if (ticketWrapper == null)
            {
                throw new Exception("CheckinStart ticket is null");
            }
            Element ticketElement = new Element("Ticket");
            try
            {
                bosLocationSt locationSt = getLocation(context, (BusinessObjectProxy) busProxyList.get(0), store, locOverride);
                ticketElement.setAttribute("Location", locationSt.protocol + "==" +locationSt.pathName);
            }
            catch (Exception ex)
            {
            }            
            ticketElement.setAttribute("ActionURL", ticketWrapper.getActionURL());
            ticketElement.setAttribute("ExportString", ticketWrapper.getExportString());
            rootElement.addContent(ticketElement);
        }
        catch (Exception e) 
        {
            Element ticketElement = new Element("Ticket");
            ticketElement.setAttribute("SLMError", "getImportTicket exception: "+e.getMessage());
            rootElement.addContent(ticketElement);
        }
        String sMessage = XMLUtil.toXML(document);
        return sMessage;
    }

    /**
     * Builds a CheckinTicket XML document for the files described in oid, creating or revising
     * document versions before starting the FCS checkin with checkinType.
     */
    private static String getImportTicket(Context context, String fcsUserHashPW, String checkinType, String oid, String retainRevisionNames, boolean multiFile) 
    throws Exception
    {
        Document document = new Document();

        Element rootElement = new Element("CheckinTicket");
        document.setRootElement(rootElement);

        try 
        {
            // The abort check runs before any parsing, so an abort signal returns a ticket with
            // AbortValue true and no checkin is started.
            if ( fcsUserHashPW != null && !fcsUserHashPW.equals("") && checkIfAbort(context, fcsUserHashPW) )  
            {
                //if this is an abort signal, don't check anything else and output a ticket with the abort value set to true
                Element ticketElement = new Element("Ticket");
                ticketElement.setAttribute("AbortValue", "true");
                rootElement.addContent(ticketElement);
                String sMessage = XMLUtil.toXML(document);
                return sMessage;
            }

            MapList documentsList = ImportExportServices.GetDocumentsFromXML(oid);
            // An empty document list yields an empty string, not an XML ticket, so callers must
            // handle both shapes.
            if ( documentsList.size() == 0 )
            {
                return "";
            }
            // Store and location override are read from the first entry only and apply to every
            // file in the request.
            HashMap fileDocStoreNode = (HashMap)documentsList.get(0);
            String store = (String)fileDocStoreNode.get("Store");
            String locOverride = (String)fileDocStoreNode.get("LocationOverride");
            ArrayList busProxyList = new ArrayList();
            StringList objectSelects = new StringList(5);            
            objectSelects.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);            
            objectSelects.add(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);            
            objectSelects.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
            objectSelects.add("format.file.name");
            objectSelects.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
            objectSelects.add("locker");
            String [] oidList = new String[documentsList.size()];
            for (int listCount = 0 ; listCount < documentsList.size(); listCount++) {
                fileDocStoreNode = (HashMap)documentsList.get(listCount);
                oidList[listCount]=(String)fileDocStoreNode.get("DocID");
            }
            BusinessObjectWithSelectList allObjects = null;            
            // All documents are fetched in one call so the per-file loop reads select data by
            // position instead of querying each object.
            allObjects = BusinessObject.getSelectBusinessObjectData(context,oidList, objectSelects);             
            int counter = 0;
            StringBuilder locFileName = new StringBuilder();
            for(Iterator iter=documentsList.listIterator(); iter.hasNext(); counter++)
            {
                fileDocStoreNode = (HashMap)iter.next();
                String docId = (String)fileDocStoreNode.get("DocID");
                String format = (String) fileDocStoreNode.get("FileFormat");
                String fileN = (String)fileDocStoreNode.get("FileName");
                String lockit = (String) fileDocStoreNode.get("LockIt");
                String append = (String) fileDocStoreNode.get("Append");
                String checkinComment = (String) fileDocStoreNode.get("DocDescription");
                List pathListAsBuilder =(List)fileDocStoreNode.get("pathList");                   
                locFileName.delete(0, locFileName.length());
                Iterator it = pathListAsBuilder.iterator();
                while (it.hasNext()) {
                    Object str = it.next();
                    locFileName.append(str);
                    locFileName.append('/');
                }  
                boolean lock = false;
                if ("True".equalsIgnoreCase(lockit))
                {
                    lock = true;
                }
                else
                {
                    lock = false;
                }
                int vcIndex = 0;
                boolean append2 = true;
                if ("True".equalsIgnoreCase(append))
                {
                    append2 = true;
                }
                else
                {
                    append2 = true;
                }

                String version="";
                String revizedDoc=null;
                String revizeComment = null;

                String pattern = "type.kindof[" + SimulationUtil.getSchemaProperty(context, "type_DOCUMENTS") + "]";
                DomainObject object = new DomainObject();
                object.setId(docId);
                String selResult = object.getInfo(context, pattern);
                if ( ("true").equalsIgnoreCase(selResult) ) //can version verify
                { 
                    CommonDocument doc = (CommonDocument) DomainObject.newInstance(context, docId);
                    // counter advances in step with the iterator, so the select data at this index
                    // belongs to the same DocID that was put into oidList at that position.
                    BusinessObjectWithSelect busObjWithSelect = (BusinessObjectWithSelect)allObjects.getElement(counter);                
                    String strLockBy = (String)busObjWithSelect.getSelectData("locker");
                    // A document-level lock held by another user stops the whole request at once,
                    // returning a ticket flagged DocumentIsLockedByAnotherUser. A lock held by the
                    // current user forces the checkin to keep the lock.
                    if ( strLockBy != null && strLockBy.length() > 0 )
                    {
                        if ( !strLockBy.equals(context.getUser()) )
                        {
                            Element ticketElement = new Element("Ticket");
                            ticketElement.setAttribute("DocumentIsLockedByAnotherUser", "true");
                            rootElement.addContent(ticketElement);
                            String sMessage = XMLUtil.toXML(document);
                            return sMessage;
                        }
                        else
                        {
                            lock = true;
                        }
                    }                
                    Map m = null;
                    boolean moveFilesToVersion = new Boolean(
                            (String) busObjWithSelect.getSelectData(CommonDocument.SELECT_MOVE_FILES_TO_VERSION)).booleanValue();

                    StringList fileformatnamevec = new StringList();
                    // getSelectDataList may fail the cast when only one value exists; the single
                    // value is then wrapped so later index lookups still work.
                    try 
                    {
                        fileformatnamevec = busObjWithSelect.getSelectDataList("format.file.name");
                    }
                    catch (ClassCastException classCastException) 
                    {
                        fileformatnamevec.add((String) busObjWithSelect.getSelectData("format.file.name"));
                    }
                    StringList lockerlist = new StringList();
                    try
                    {
                        lockerlist = busObjWithSelect.getSelectDataList(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
                    } 
                    catch (ClassCastException classCastException) 
                    {
                        lockerlist.add((String) busObjWithSelect.getSelectData(CommonDocument.SELECT_ACTIVE_FILE_LOCKER));
                    }
                    StringList fileNamesList = new StringList();
                    try
                    {
                        fileNamesList = busObjWithSelect.getSelectDataList(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
                    } 
                    catch (ClassCastException classCastException) 
                    {
                        fileNamesList.add((String) busObjWithSelect.getSelectData(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION));
                    }

                    StringList activeFileVersionIdList = new StringList();
                    try 
                    {
                        activeFileVersionIdList = busObjWithSelect.getSelectDataList(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
                    } 
                    catch (ClassCastException classCastException) 
                    {
                        activeFileVersionIdList.add((String) busObjWithSelect.getSelectData(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID));
                    }
                    //Check attribute allowFileVersioning value
                    boolean allowFileVersioning = CommonDocument.allowFileVersioning(context, docId);

                    // A single empty format-file entry means the document has no files, so the
                    // list is treated as absent and no index lookup is made on it.
                    if (fileformatnamevec != null && fileformatnamevec.size() == 1)
                    {
                        String st = (String) fileformatnamevec.get(0);
                        if (st == null || "".equals(st))
                        {
                            fileformatnamevec = null;
                        }
                    }

                    int newFileIndex = -1;
                    // Which list is searched depends on the versioning mode: active-version file
                    // names when files move to versions or file versioning is allowed, otherwise
                    // the format file names.
                    if (moveFilesToVersion)
                    {
                        if (fileNamesList != null)
                        {
                            newFileIndex = fileNamesList.lastIndexOf(fileN);
                        }
                    }
                    else
                    {
                        if (allowFileVersioning)
                        {
                            if (fileNamesList != null)
                            {
                                newFileIndex = fileNamesList.lastIndexOf(fileN);
                            }
                        }
                        if (!allowFileVersioning)
                        {
                            if (fileformatnamevec != null)
                            {
                                newFileIndex = fileformatnamevec.lastIndexOf(fileN);
                            }                    
                        }
                    }

                    m = new HashMap();
                    if(revizeComment == null){
                        revizeComment = checkinComment;
                    }
                    m.put(CommonDocument.ATTRIBUTE_CHECKIN_REASON, revizeComment);                
                    // An index of -1 means the file is not yet among the active files, so a new
                    // version object is created; otherwise the existing file's version is revised.
                    if (newFileIndex == -1) 
                    {                    
                        revizedDoc = doc.createVersion(context, version, fileN,m);
                    }
                    else
                    { 
                        String lockerListStr = null;
                        if (lockerlist != null)
                        {
                            lockerListStr = (String) lockerlist.get(newFileIndex);
                        }                      
                        // The locker list is read at the same index as the file-name list. If the
                        // file is locked by a different user, neither branch runs, revizedDoc
                        // stays null and the exception below is raised.
                        if (lockerListStr != null && lockerListStr.equalsIgnoreCase(context.getUser())) 
                        {
                            revizedDoc = doc.reviseVersion(context, fileN,fileN,m);
                        }
                        else if (lockerListStr == null || lockerListStr.equalsIgnoreCase(""))
                        {
                            if (allowFileVersioning) 
                            {
                                // The active version object is locked before revising so the
                                // revision is held by this user. The checkin reason is then set
                                // again on the revised object with the original comment.
                                DomainObject boVersion = DomainObject.newInstance(context, CommonDocument.TYPE_DOCUMENTS);
                                boVersion.setId((String)activeFileVersionIdList.get(newFileIndex));
                                boVersion.lock(context);                            
                                // In this overload the second argument passed to reviseVersion is
                                // retainRevisionNames rather than the file name used in the other
                                // branches.
                                revizedDoc = doc.reviseVersion(context,fileN,retainRevisionNames,m);
                                DomainObject obj = new DomainObject(revizedDoc);
                                obj.setAttributeValue(context,CommonDocument.ATTRIBUTE_CHECKIN_REASON,checkinComment);
                            }
                            else
                            {
                                revizedDoc = doc.reviseVersion(context,fileN,fileN,m);                           
                                lock = true;                            
                            }
                        }
                    }
                    if (revizedDoc == null) 
                    {
                        String errorMsg = "getImportTicket: can't make new version of file: "+fileN+" for document: "+docId;
                        throw new Exception(errorMsg);
                    }

                    // When files are not moved to versions, the files are checked into the
                    // document itself, so the proxy targets docId rather than the version object.
                    if (!moveFilesToVersion) 
                    {
                        revizedDoc=docId;
                    }
                                    
                }
                else
                {
                    // Objects that are not a kind of DOCUMENTS skip all versioning and receive the
                    // file directly.
                    revizedDoc=docId;
                }
                // The local path is the pathList entries joined with slashes and then
                // retainRevisionNames, not the FileName entry; for pathList ["a"] and
                // retainRevisionNames "r.txt" the path becomes "a/r.txt".
                BusinessObjectProxy proxyBus = new BusinessObjectProxy(revizedDoc, format, locFileName.append(retainRevisionNames).toString(), append2, lock);
                busProxyList.add(proxyBus);                
                // In single-file mode only the first entry is processed and the rest of the list
                // is ignored.
                if (multiFile == false)
                {
                    break;
                }
            }  
            // The checkinType argument is passed where the other overload passes oid.
            TicketWrapper ticketWrapper = CheckinStart.doIt(context,checkinType,store,locOverride,busProxyList);
            if (ticketWrapper == null)
            {
                throw new Exception("CheckinStart ticket is null");
            }
            Element ticketElement = new Element("Ticket");
            try
            {
                bosLocationSt locationSt = getLocation(context, (BusinessObjectProxy) busProxyList.get(0), store, locOverride);
                ticketElement.setAttribute("Location", locationSt.protocol + "==" +locationSt.pathName);
            }
            catch (Exception ex)
            {
            }            
            ticketElement.setAttribute("ActionURL", ticketWrapper.getActionURL());
            ticketElement.setAttribute("ExportString", ticketWrapper.getExportString());
            rootElement.addContent(ticketElement);
        }
        catch (Exception e) 
        {
            Element ticketElement = new Element("Ticket");
            ticketElement.setAttribute("SLMError", "getImportTicket exception: "+e.getMessage());
            rootElement.addContent(ticketElement);
        }
        String sMessage = XMLUtil.toXML(document);
        return sMessage;
    }


    /**
     * Builds a checkin ticket for just the first document described in the request.
     */
    public static String getSingleImportTicket(Context context, String fcsUserHashPW, String callbackAction, String oid) 
    throws Exception
    {	
        return getImportTicket(context, fcsUserHashPW, callbackAction, oid, false);
    }

    public static String getSingleImportTicket(Context context, String fcsUserHashPW, String checkinType, String oid,String retainRevisionNames) 
    throws Exception
    {	
        return getImportTicket(context, fcsUserHashPW, checkinType, oid,retainRevisionNames, false);
    }



    /**
     * Builds one checkin ticket covering every document described in the request.
     */
    public static String getMultiFileImportTicket(Context context, String fcsUserHashPW, String callbackAction, String oid) 
    throws Exception
    {	
        return getImportTicket(context, fcsUserHashPW, callbackAction, oid, true);
    }

    private static bosLocationSt getLocation(Context context, BusinessObjectProxy objectProxy, String store, String locOverride) 
    throws Exception
    {
        bosLocationSt locationSt = null;
        BusinessObject bo = null;
        bo = new BusinessObject(objectProxy.getOID());

        bosBusinessObjectFile fcsFile = context.getInterface().allocBusinessObjectFile(context.getSession(), bo.getObjectId(context));
        // A version index of 0 selects the plain store checkin location; any other value asks for
        // the location of that version-control index.
        if ( objectProxy.getVcIndex() == 0 )
        {
            if (FcsSupport.isCheckinEligible(context, objectProxy.getOID(), store) == false) 
            {
                String message = "Checkin failed: type has an override trigger";
                throw new MatrixException(message);
            }
            // The location override may be replaced by the configured override class before
            // lookup; the version-control branch below uses the raw override.
            locationSt = fcsFile.getCheckinFCSLocation(store, getLocationOverride(context, locOverride));
            if ( locationSt.isFCSLocation != true && locationSt.isStore != true )
            {
            }
        }
        else
        {
            if (FcsSupport.isVcCheckinEligible(context, objectProxy.getOID()) == false) 
            {
                String message = "Checkin failed: type has an override trigger";
                throw new MatrixException(message);
            }
            locationSt = fcsFile.getVcFCSLocation((int)objectProxy.getVcIndex(), locOverride);
            if ( locationSt.isFCSLocation != true && locationSt.isStore != true )
            {
            }
        }
        return locationSt;
    }


    private static String getLocationOverride(Context context, String locationOverride) 
    {
        // When the ematrix.mcs.locationOverrideClass resource is set, its program decides the
        // override and the passed value is ignored. If that call fails, an empty string is
        // returned instead of the caller's value.
        String strLocationOverride = Resources.get("ematrix.mcs.locationOverrideClass", null);
        if (strLocationOverride == null) 
        {
            return locationOverride;
        } 
        else 
        {
            try 
            {
                String out = FcsSupport.invokeJpoFromSpec(context, strLocationOverride,
                        null);
                return out;
            } 
            catch (Exception e) 
            {
                return "";
            }
        }
    }


    public static String processImportReceipt(Context context, String callbackAction, String receipt) 
    throws Exception
    {
        String retVal = "OK";
        // Completes the checkin described by the receipt; any failure propagates as an exception,
        // so "OK" means CheckinEnd returned normally.
        CheckinEnd.doIt(context,callbackAction,receipt);
        return retVal;
    }


    /**
     * Will prepare an import preview.
     * 
     * @param context The context object.
     * @param connectorId String containing the objectId of the connector.
     * @param contextId String containing the objectId of the current folder.
     * @param ticket Key under which the preview table is stored.
     * @param purpose String containing indicator to determine purpose.
     * @return "OK" or "null".
     * @throws Exception If the import documents cannot be retrieved.
     */
    public static String setImportPreview(Context context, String connectorId,
            String contextId, String ticket, String purpose) throws Exception {
        // Preview documents are collected with "true" as the fourth argument of
        // getImportDocuments.
        Document doc = getImportDocuments(context, connectorId, contextId,
                "true", purpose);
        String returnString = null;
        try {
            Document docImportPreviewDocument = new Document();
            Element elemImportPreviewRoot = new Element("ImportPreview");
            docImportPreviewDocument.setRootElement(elemImportPreviewRoot);
            Element elemImportPreviewDocuments = new Element("Documents");
            List lstDocuments = doc.getRootElement().getChild("Documents")
                    .getChildren();
            
            // lastId equals the number of documents, because the ids assigned below run from 1 to
            // that count.
            elemImportPreviewDocuments.setAttribute("lastId",
                    Integer.toString(lstDocuments.size()));
            Iterator itr = lstDocuments.iterator();
            String currentDestination = "";
            String name = "";
            String tmp = "";
            int i = 1;
            while(itr.hasNext()) {
                Element newElem = new Element("Document");
        	
                newElem.setAttribute("id", Integer.toString(i));
        	
                Element tmpElem = (Element) itr.next();
                
                String destinationString = "";
                List paths = tmpElem.getChild(
	        		    "Paths").getChildren();
        	
                Iterator itrpaths = paths.iterator();
                while(itrpaths.hasNext()) {
                    Element tmpElem2 = (Element) itrpaths.next();

                    // Every path element is followed by a separator, so destinationString ends
                    // with one. For example, paths a and b give "a/b/" when the separator is "/".
                    destinationString += tmpElem2.getAttributeValue(
    		    				"path")
    				+ DirectoryServices.getSeparator();
                }
                name = tmpElem.getAttributeValue("CategoryName")
			+ DirectoryServices.getSeparator()
			+ destinationString
			+ tmpElem.getAttributeValue("DocTitle");
                newElem.setAttribute("destination", name);
                
                // The name reuses the same path, prefixed by UseCatName when it is non-empty, and
                // ends with the file name.
                name = destinationString;
                currentDestination = tmpElem.getAttributeValue("UseCatName");
                if(currentDestination != null
        		&& !currentDestination.equals("")) {
                    name = currentDestination + DirectoryServices.getSeparator() + destinationString;
                }

                name += tmpElem.getAttributeValue("FileName");
                newElem.setAttribute("name", name);

        	
                newElem.setAttribute("filesize", 
        		tmpElem.getAttributeValue("FileSize"));
        	
                newElem.setAttribute("rule", tmpElem.getAttributeValue("RuleName"));
        	
                // A DocName of "-" marks a document that does not exist yet; it gets the warning
                // icon and remarks="true".
                if(tmpElem.getAttributeValue("DocName").equals("-")) {
                    
                    String srcAlt = SimulationUtil.getI18NString(context, 
                            	"smaSimulationCentral.ImportPreview.Warning.DocumentWillBeCreated");
                    tmp = "\"../common/images/iconSmallStatusAlert.gif\" alt=\"" + srcAlt + "\" title=\"" + srcAlt + "\"";
                    newElem.setAttribute("remarks", "true");
                    newElem.setAttribute("htmlIcon", tmp);
                } else {
                    newElem.setAttribute("remarks", "false");
                }
                
                elemImportPreviewDocuments.addContent(newElem);
                
                i++;
            }
            
            elemImportPreviewRoot.addContent(elemImportPreviewDocuments);

            // set xml table data
            XmlTableUtil.setDocument(context, ticket, "attribute_Definition", docImportPreviewDocument);
            
            returnString = "OK";
        } catch (Exception e) {
            returnString = null;
        }
        
        return returnString;
    }

    /**
     * Returns the checkout ticket XML for a single file, or a ticket holding
     * an abort flag or an error message.
     */
    public static String getSingleExportTicket(Context context, String errorId,
            String objectId, String fileName, String strFormat, String mode,
            String purpose) {
        // A missing format or file name is answered with an error ticket naming the document
        // title; if the title lookup fails, the lookup's own message is used.
        if (null == strFormat || 0 == strFormat.length() || null == fileName
                || 0 == fileName.length()) {

            String errMsg = null;
            try {
                String errorFmt = SimulationUtil.getI18NString(context,
                        "Error.ExportServices.ExportTicket.IAE");
                DomainObject domObj = new DomainObject();
                domObj.setId(objectId);
                String name = domObj.getAttributeValue(context, ATTRIBUTE_TITLE);
                errMsg = StringResource.format(errorFmt, "DocName", name);
            } catch (Exception e) {
                errMsg = e.getMessage();
            }

            Document doc = new Document();
            Element root = new Element("CheckoutTicket");
            doc.setRootElement(root);

            Element elem = new Element("Ticket");
            elem.setAttribute("SLMError", errMsg);
            root.addContent(elem);
            return XMLUtil.toXML(doc);
        }

        // return an abort ticket if the operation was aborted
        if (errorId != null && errorId.length() > 0) {
            // An aborted operation returns a ticket whose only content is AbortValue="true".
            if (checkIfAbort(context, errorId)) {
                Document doc = new Document();
                Element root = new Element("CheckoutTicket");
                doc.setRootElement(root);

                Element elem = new Element("Ticket");
                elem.setAttribute("AbortValue", "true");
                root.addContent(elem);

                return XMLUtil.toXML(doc);
            }
        }

        try {
            // The arguments after strFormat map, in order, to lock, locale and oneOnly=true in the
            // private overload, so mode is passed as the lock value and purpose as the locale.
            return getExportTickets(context, objectId, fileName, strFormat,
                    mode, purpose, true);
        } catch (Exception e) {

            Document doc = new Document();
            Element root = new Element("CheckoutTicket");
            doc.setRootElement(root);

            Element elem = new Element("Ticket");
            elem.setAttribute("SLMError", e.getMessage());
            root.addContent(elem);

            return XMLUtil.toXML(doc);
        }
    }

    /**
     * Returns the checkout tickets XML, with the checkout type set on the
     * first ticket.
     */
    public static String getExportTickets(Context context, String objectId,
            String fileName, String formatName, String purpose, String mode,
            String lock, String locale, String checkoutType) throws Exception {
        // Here mode lands in the checkoutType slot and lock in the locale slot; oneOnly is false,
        // so several tickets may be produced.
        Document doc = getExportTicketsDocument(context, objectId, fileName,
                formatName, purpose, mode, lock, locale, false);
        if (null == doc) {
            return null;
        }

        Element root = doc.getRootElement();
        if (null == root) {
            return null;
        }
        // Only the first Ticket element gets the checkout type; an unrecognised checkoutType
        // leaves all tickets without coType.
        Element elem = root.getChild("Ticket");
        if (null == elem) {
            return null;
        }
        if ("download".equals(checkoutType)) {
            elem.setAttribute("coType", "DownLoad");
            elem.setAttribute("readOnly", Boolean.toString(false));
        } else if ("downloadReadOnly".equals(checkoutType)) {
            elem.setAttribute("coType", "DownLoad");
            elem.setAttribute("readOnly", Boolean.toString(true));
        } else if ("checkout".equals(checkoutType)) {
            elem.setAttribute("coType", "Checkout");
            elem.setAttribute("readOnly", Boolean.toString(false));
        }
        return XMLUtil.toXML(doc);
    }

    private static String getExportTickets(Context context, String objectId,
            String fileName, String formatName, String lock, String locale,
            boolean oneOnly) throws Exception {
        Document doc = getExportTicketsDocument(context, objectId, fileName,
                formatName, null, null, lock, locale, oneOnly);
        if (null == doc) {
            return null;
        }

        return XMLUtil.toXML(doc);
    }

    private static Document getExportTicketsDocument(Context context,
            String objectId, String fileName, String formatName,
            String purpose, String mode, String checkoutType, String locale,
            boolean oneOnly) throws Exception {

        try {
            // Each ticket request runs in its own transaction, committed only after every file has
            // a ticket; any failure aborts it and rethrows the original exception.
            ContextUtil.startTransaction(context, true);
            Map tmpMap = getCheckoutInfo(context, objectId, fileName,
                    formatName, purpose, mode, checkoutType, oneOnly);
            String[] objects = null;
            String[] files = null;
            String[] formats = null;
            String[] locks = null;
            if (tmpMap != null) {
                objects = (String[]) tmpMap.get("objectIds");
                files = (String[]) tmpMap.get("fileNames");
                formats = (String[]) tmpMap.get("formats");
                locks = (String[]) tmpMap.get("locks");
            }
            // A null files array, including a null map, yields a null document, which callers turn
            // into a null XML string.
            if (files == null) {
                return null;
            }

            Document doc = new Document();
            Element root = new Element("CheckoutTicket");
            doc.setRootElement(root);

            // one ticket per file
            for (int ii = 0, mm = objects.length; ii < mm; ++ii) {
                // Locks are stored as the strings "true" or "false"; any other value, including an
                // empty string, means the proxy is built without the lock flag.
                boolean loc = locks[ii].equalsIgnoreCase("true");
                ArrayList proxies = new ArrayList();
                BusinessObjectProxy proxy = new BusinessObjectProxy(objects[ii],
                        formats[ii], files[ii], false, loc);
                proxies.add(proxy);
                TicketWrapper result = Checkout.doIt(context, false, null,
                        locale, proxies);
                if (result == null) {
                    throw new Exception("Checkout.doIt ticket is null");
                }
                Element elem = new Element("Ticket");
                try {
                    // A missing FCS location is not fatal here: the exception is swallowed so the
                    // ticket is still emitted without a Location attribute.
                    bosLocationSt loc1 = getLocation(context, proxy, "");
                    elem.setAttribute("Location", loc1.protocol + "=="
                            + loc1.pathName);
                } catch (Exception e) {
                }
                elem.setAttribute("ActionURL", result.getActionURL());
                elem.setAttribute("ExportString", result.getExportString());
                // One ticket element per file; the Location attribute is added only when an FCS
                // location resolves, otherwise the ticket carries just ActionURL, ExportString and
                // Filename.
                elem.setAttribute("Filename", files[ii]);
                root.addContent(elem);
            }
            ContextUtil.commitTransaction(context);
            return doc;
        } catch (Exception e) {
            ContextUtil.abortTransaction(context);
            throw e;
        }
    }

    /**
     * Checks out the files of a document or of any other object and returns
     * their object ids, file names, formats and lock flags.
     */
    private static Map<String, String[]> getCheckoutInfo(Context context,
            String objectId, String fileName, String formatName,
            String purpose, String mode, String checkoutType, boolean oneOnly)
            throws FrameworkException, MatrixException, Exception {

        String DOCUMENT_DEFAULT_TYPE = SimulationUtil
                .getSchemaProperty(context, "type_DOCUMENTS");
        String docTypeExpression = "type.kindof["
                + DOCUMENT_DEFAULT_TYPE + "]";

        Map tmpMap = null;
        try {
            ContextUtil.startTransaction(context, true);

            DomainObject domObj = new DomainObject();
            domObj.setId(objectId);

            // The type.kindof select returns "TRUE" or "FALSE"; Boolean.parseBoolean ignores case,
            // so a sub-type of the document type also takes the document path.
            boolean isDocument = Boolean.parseBoolean(domObj.getInfo(context,
                    docTypeExpression));
            if (isDocument) {
                tmpMap = doDocumentCheckout(context, objectId, fileName,
                        formatName, purpose, mode, checkoutType);
            } else {
                tmpMap = doObjectCheckout(context, objectId, fileName,
                        formatName, checkoutType);
            }
            String[] objects = null;
            String[] files = null;
            String[] formats = null;
            String[] locks = null;
            if (tmpMap != null) {
                objects = (String[]) tmpMap.get("objectIds");
                files = (String[]) tmpMap.get("fileNames");
                formats = (String[]) tmpMap.get("formats");
                locks = (String[]) tmpMap.get("locks");
            }

            // With no files found, a single-file request is an error, while a multi-file request
            // returns an emptied map so the caller produces no tickets.
            if (objects == null || objects.length == 0) {
                if (oneOnly) {
                    String errorKey = "Error.ExportServices.ExportTicket.FNF";
                    // A null format means no specific file was named, so the message reports that
                    // the object has no files rather than that a file was not found.
                    if (null == formatName) {
                        errorKey = "Error.ExportServices.ExportTicket.NoFiles";
                    }
                    String objName = getObjName(context, domObj);
                    String errorFmt = SimulationUtil.getI18NString(context, errorKey, "ObjName", objName, "Filename", formatName);
                    throw new Exception(errorFmt);
                } else {
                    if (null != tmpMap) {
                        tmpMap.clear();
                    }
                    return tmpMap;
                }
            }
            if (files == null || formats == null || locks == null
                    || objects.length != files.length
                    || objects.length != formats.length
                    || objects.length != locks.length) {
                String errorFmt = SimulationUtil.getI18NString(context,
                        "Error.ExportServices.ExportTicket.BadData");
                String objName = getObjName(context, domObj);
                String errMsg = StringResource.format(errorFmt, "ObjName", objName);
                throw new Exception(errMsg);
            }
            // A single-file request must resolve to exactly one file; two or more matches are
            // reported as too many files.
            if (oneOnly && objects.length != 1) {
                String errorKey = "Error.ExportServices.ExportTicket.TooManyFiles";
                String objName = getObjName(context, domObj);
                String errorFmt = SimulationUtil.getI18NString(context, errorKey, "ObjName", objName, "Filename", formatName);
                throw new Exception(errorFmt);
            }
            ContextUtil.commitTransaction(context);
            return tmpMap;
        } catch (Exception e) {
            ContextUtil.abortTransaction(context);
            throw e;
        }
    }
    
    private static String getObjName(Context context, DomainObject domObj) throws FrameworkException {
        String objName = SimulationUtil.getObjectName(context, domObj);
        return objName;    	
    }

    /**
     * Checks out the files of a document. Objects locked by the checkout are
     * unlocked again if the checkout reports an error.
     */
    private static Map<String, String[]> doDocumentCheckout(Context context, String objectId,
            String fileName, String formatName, String purpose, String mode,
            String checkoutType) throws FrameworkException, MatrixException,
            Exception {
        Map tmpMap = null;

        CommonDocument domObj = null;
        try {
            domObj = (CommonDocument) DomainObject.newInstance(context,
                    objectId);
        } catch (ClassCastException cce) {
            throw new Exception("Object id '" + objectId
                    + "' is not a Document.");
        }
        // Only the value "true" in checkoutType selects a locking checkout; anything else,
        // including null, is a download.
        String localCoType = "download";
        if ("true".equalsIgnoreCase(checkoutType)) {
            localCoType = "checkout";
        }
        // An empty format means the whole document: format is nulled and an empty file name is
        // nulled too. A non-empty format with a null file name gets an empty file name instead.
        if (formatName != null) {
            if (formatName.length() == 0) {
                formatName = null;
                if (fileName != null && fileName.length() == 0) {
                    fileName = null;
                }
            } else if (fileName == null) {
                fileName = "";
            }
        }

        StringList selectStmts = new StringList();
        selectStmts.add("format.file.name");
        selectStmts.add(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
        Map mapInfo = domObj.getInfo(context, selectStmts);
        Object filenames = mapInfo
                .get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
        Object formatnames = mapInfo
                .get("format.file.name");
        // Null is returned only when both selects come back null; an empty list from one select
        // still goes on to checkout.
        if (filenames == null && formatnames == null) {
            return null;
        }

        if ((purpose != null) && (!"".equals(purpose))) {
            tmpMap = domObj.checkout(context, localCoType, formatName, fileName,
                    purpose);

            // When a purpose is given, the object ids returned by the checkout are replaced by a
            // single entry holding the mode argument.
            String[] objectIds = { mode };
            tmpMap.put("objectIds", objectIds);
        } else {
            tmpMap = domObj.checkout(context, localCoType, formatName,
                    fileName);
        }
        // The checkout result is committed before the error check, so the unlock below runs
        // against objects whose lock has already been committed.
        ContextUtil.commitTransaction(context);
        String error = (String) tmpMap.get("error");
        StringList lockedIds = (StringList) tmpMap.get("lockedIds");
        // An error message containing a comma after its first character is treated as a locking
        // conflict; every object the checkout locked is unlocked again before the error is raised.
        if (error != null && error.indexOf(",") > 0) {
            for (Iterator itr = lockedIds.iterator(); itr.hasNext();) {
                String id = (String) itr.next();
                DomainObject dObject = new DomainObject();
                dObject.setId(id);
                dObject.unlock(context);
            }
            String errorKey = "Error.ExportServices.ExportTicket.Doc.FileLocked";
            if (null == formatName) {
                errorKey = "Error.ExportServices.ExportTicket.Doc.DocLocked";
            }
            String errMsg = SimulationUtil.getI18NString(context, errorKey);
            String objName = getObjName(context, domObj);
            String errorFmt = StringResource.format(errMsg, 
            		                                "ObjName", 
            		                                objName, 
            		                                "Filename", 
            		                                formatName, 
            		                                "ErrMsg", 
            		                                error);
            throw new Exception(errorFmt);
        }
        return tmpMap;
    }

    private static Map<String, String[]> doObjectCheckout(Context context, String objectId,
            String fileName, String formatName, String purpose)
            throws FrameworkException, MatrixException, Exception {

        if (null != formatName && 0 == formatName.length()) {
            formatName = null;
        }

        StringList objectSelects = new StringList();
        objectSelects.add("locked");
        objectSelects.add("locker");

        String fileNameSelect = "format.file.name";
        String fileFormatSelect = "format.file.format";
        // fileName is used as a format name inside the select key, as in format[x].file.name. The
        // select results are fetched here, but only the locked and locker values are read; names
        // come from getFiles.
        if (null != fileName && 0 != fileName.length()) {
            fileNameSelect = "format[" + fileName + "].file"
                    + ".name";
            fileFormatSelect = "format[" + fileName + "].file"
                    + ".format";
        }
        objectSelects.add(fileNameSelect);
        objectSelects.add(fileFormatSelect);

        DomainObject domObj = new DomainObject();
        domObj.setId(objectId);

        // get object values
        Map objectVals = domObj.getInfo(context, objectSelects);
        StringList names = new StringList();
        StringList formats = new StringList();
        FileList fList = new FileList();
        fList = domObj.getFiles(context);
        for (Iterator itFiles = fList.iterator(); itFiles.hasNext();) {
            File doFile = (File) itFiles.next();
            String strFileName = doFile.getName();
            String fileFormatName = doFile.getFormat();
            names.add(strFileName);
            formats.add(fileFormatName);
        }
        boolean locked = Boolean.parseBoolean((String) objectVals
                .get("locked"));
        // the user that has locked the object
        String lockedPerson = (String) objectVals.get("locker");
        // A single empty file name means the object has no real file, so the list is emptied to
        // match that case.
        if (1 == names.size()) {
            String fName = (String) names.get(0);
            if (null == fName || 0 == fName.length()) {
                names.clear();
            }
        }

        // A named file narrows the lists to that one file and its format; a name not found empties
        // both lists. A requested format (held in fileName) must match too.
        if (null != formatName) {
            int idx = -1;
            for (int ii = 0; ii < names.size() && idx < 0; ++ii) {
                if (formatName.equals(names.get(ii)) && (null == fileName || 0 == fileName.length() || fileName.equals(formats.get(ii)))) {
                    idx = ii;
                }
            }
            names.clear();
            if (0 <= idx) {
                names.add(formatName);
                String fileFormatName2 = (String) formats.get(idx);
                formats.clear();
                formats.add(fileFormatName2);
            } else {
                formats.clear();
            }
        }
        if (0 < names.size()) {
            // lock for checkout unless already locked; abort if another
            // user holds the lock
            boolean doLock = false;
            // Here purpose carries the checkout type; "true" asks for a lock. The lock is skipped
            // when the current user already holds it and refused when another user does.
            if ("true".equalsIgnoreCase(purpose)) {
                doLock = true;
                if (locked) {
                    if (!lockedPerson.equals(context.getUser())) {
                        String errorKey = "Error.ExportServices.ExportTicket.FileLocked";
                        if (null == formatName) {
                            errorKey = "Error.ExportServices.ExportTicket.ObjLocked";
                        }
                        String objName = getObjName(context, domObj);
                        String errorFmt = SimulationUtil.getI18NString(context, errorKey, "ObjName", objName, "Filename", formatName);
                        throw new Exception(errorFmt);
                    }
                    doLock = false;
                }
            }
            if (doLock) {
                domObj.lock(context);
            }
        }

        // Every file of a non-document object maps to the same object id, one entry per file name.
        String[] objects = new String[names.size()];
        String[] locks = new String[names.size()];
        for (int ii = 0, mm = names.size(); ii < mm; ++ii) {
            objects[ii] = objectId;
            // Lock flags are always "false" on this path, because any locking was done on the
            // object directly just above.
            locks[ii] = "false";
        }

        String[] files = new String[names.size()];
        String[] formats1 = new String[names.size()];

        Map result = new HashMap();
        result.put("objectIds", objects);
        result.put("locks", locks);
        result.put("fileNames", names.toArray(files));
        result.put("formats", formats.toArray(formats1));
        return result;
    }

    /**
     * Returns the export ticket of an image file of the object or of its
     * image holder, or null if there is no such image.
     */
    public static String getImageExportTicket(Context context, String objectId,
            String fileName, String thumbnail, String mode)
            throws Exception {
        if (null != fileName && 0 == fileName.length()) {
            fileName = null;
        }
        String imageObjectId = null;

        String IMAGE_DEFAULT_TYPE = SimulationUtil.getSchemaProperty(context,
                "type_ImageHolder");
        String imageTypeExpress = "type.kindof["
                + IMAGE_DEFAULT_TYPE + "]";

        DomainObject imageObj = new DomainObject();
        imageObj.setId(objectId);

        boolean typeIsImage = Boolean.parseBoolean(imageObj.getInfo(context,
                imageTypeExpress));
        if (typeIsImage) {
            imageObjectId = objectId;
        } else {
            imageObjectId = imageObj.getInfo(context,
                    DomainObject.SELECT_IMAGE_HOLDER_ID);
        }
        // Null when the object is neither an image holder nor linked to one.
        if (null == imageObjectId) {
            return null;
        }

        // Without a file name, the primary image of the image holder is used.
        if (null == fileName) {
            imageObj = new DomainObject();
            imageObj.setId(imageObjectId);
            fileName = imageObj.getInfo(context,
                    DomainObject.SELECT_PRIMARY_IMAGE);
        }
        imageObj = new DomainObject();
        imageObj.setId(imageObjectId);

        StringList selectStmts = new StringList();
        selectStmts.add("format.file.name");
        selectStmts.add("format.file.format");
        Map mapInfo = imageObj.getInfo(context, selectStmts);
        StringList fileNames = (StringList) mapInfo
                .get("format.file.name");
        StringList fileFormats = (StringList) mapInfo
                .get("format.file.format");

        String formatFor = DomainObject.FORMAT_MX_IMAGE;
        if ("true".equalsIgnoreCase(thumbnail)) {
            formatFor = DomainObject.FORMAT_MX_THUMBNAIL_IMAGE;
        }

        // generic format wins, then the wanted image format, then the first found
        String format = null;
        int ii = 0;
        // For the matching file name, a generic format ends the search at once; otherwise the
        // wanted image or thumbnail format replaces any earlier choice, and the first other format
        // is kept only as a fallback.
        for (int mm = fileNames.size(); ii < mm; ++ii) {
            if (((String) fileNames.get(ii)).equals(fileName)) {
                String ffn = (String) fileFormats.get(ii);
                if (ffn.equals(DomainObject.FORMAT_GENERIC)) {
                    format = ffn;
                    break;
                }
                if (ffn.equals(formatFor)) {
                    format = ffn;
                } else if (null == format) {
                    format = ffn;
                }
            }
        }
        if (null == format) {
            return null;
        }

        // The format goes into the file-name argument and the file name into the format argument;
        // the private overload then passes them on in that order.
        return getExportTickets(context, imageObjectId, format, fileName,
                "false", mode, false);
    }

    /**
     * Get location of BusinessObjectProxy.
     * 
     * @param context The context object.
     * @param proxy The business object proxy object.
     * @param protocolName The protocol name.
     * @return bosLocationSt object
     * @throws Exception If the FCS location is not available.
     */
    private static bosLocationSt getLocation(Context context,
            BusinessObjectProxy proxy, String protocolName) throws Exception {
        bosBusinessObjectFile busFile = null;
        bosLocationSt loc = null;
        BusinessObject busObj = new BusinessObject(proxy.getOID());
        busFile = context.getInterface().allocBusinessObjectFile(
                context.getSession(), busObj.getObjectId(context));
        // A positive version index asks for the FCS location of that version; otherwise the
        // checkout location of the format and file is used.
        if (proxy.getVcIndex() > 0) {
            loc = busFile.getVcFCSLocation((int) proxy.getVcIndex(),
                    protocolName);
        } else {
            loc = busFile.getCheckoutFCSLocation(proxy.getFormat(),
                    proxy.getFileName(), protocolName);
        }
        // Only an FCS location is accepted; a local store location raises MatrixException, which
        // the ticket builder swallows.
        if (!loc.isFCSLocation) {
            throw new MatrixException("FCS location not available");
        }
        return loc;
    }

    /**
     * Returns the documents the import rules of the connector apply to.
     */
    public static MapList getImportableDocs(Context context, String connectorId)
            throws Exception {

        if (null == connectorId || 0 == connectorId.length()) {
            return null;
        }

        // Retrieve import rules as MapList
        MapList objList =getAllRules(context, connectorId, SimulationUtil.getSchemaProperty(context, "attribute_Definition"), "ImportRules", "");
        MapList docList = getAllDocs(context, connectorId);

        return applyImportRules(context, objList, docList, connectorId);
    }
    
    /**
     * Applies the import rules of the connector to the given folder.
     */
    public static String isImportRuleDefinedOnWsVault(Context context, String connectorId, String folderId)
            throws Exception {

        // Unlike getImportableDocs, a null connectorId here throws NullPointerException rather
        // than returning null.
        if (null == folderId || 0 == folderId.length() || connectorId.length() == 0) {
            return null;
        }

        // Retrieve import rules as MapList
        MapList objList = getAllRules(context, connectorId, SimulationUtil.getSchemaProperty(context, "attribute_Definition"), "ImportRules", "");
        MapList docList = getAllDocs(context, connectorId);

        return applyImportRulesWSFolder(context, objList, docList, connectorId, folderId);
    }
    
    /**
     * Applies the export rules of the connector to the given folder.
     */
    public static String isExportRuleDefinedOnWsVault(Context context, String connectorId, String folderId)
            throws Exception {
	
    	if (null == folderId || 0 == folderId.length() || connectorId.length() == 0) {
    		return null;
    	}
	
    	// Retrieve export rules as MapList
    	MapList objList = getAllRules(context, connectorId, SimulationUtil.getSchemaProperty(context, "attribute_Definition"), "ExportRules", "");
    	MapList docList = getAllDocs(context, connectorId);
	
    	return applyExportRulesWSFolder(context, objList, docList, connectorId, folderId);
    }
    

    /**
     * Returns the folders and documents the delete rules of the connector
     * apply to.
     */
    public static MapList getDeleteableFoldersAndDocs(Context context, String connectorId) throws Exception {

        if (null == connectorId || 0 == connectorId.length()) {
            return null;
        }

        // Retrieve delete rules as MapList
        MapList objList = getAllRules(context, connectorId, SimulationUtil.getSchemaProperty(context, "attribute_Definition"), "DeleteRules", "");
        MapList allFolders = getAllFoldersAndDocs(context, connectorId);

        return applyDeleteRules(context, objList, allFolders, connectorId, null, null);
    }

    public static StringList getExportConnectors(Context context) {
        return SimulationUtil.getPropertyList(context,
                "smaSimulationCentral.VPM.Export.Connectors");
    }

    /**
     * Returns the id of the last revision of the connector with the given
     * title.
     */
    public static String getTitledConnectorID(Context context, String title)
            throws Exception {

        String connectorType = SimulationUtil.getSchemaProperty(context,
                "type_SimulationConnector");
        String titleAttributeName = SimulationUtil
        								.getSelectAttributeTitleString();

        StringList selects = new StringList(4);
        selects.add("id");
        selects.add("revision");
        selects.add("last");
        selects.add(titleAttributeName);

        // The search is by title prefix, so the exact title must be checked again below, and only
        // the latest revision is accepted.
        MapList ml = DomainObject.findObjects(context, connectorType, title
                + "*", "*", "*", (String) null, (String) null, true, selects);

        Map map = null;
        for (Iterator itr = ml.iterator(); itr.hasNext();) {
            map = (Map) itr.next();

            Object titleValue = map.get(titleAttributeName);
            if (!title.equals(titleValue)) {
                continue;
            }

            String rev1 = (String) map.get("revision");
            String rev2 = (String) map.get("last");
            // Revision equals last only on the latest revision; older revisions with the same
            // title are skipped.
            if (rev1.equalsIgnoreCase(rev2)) {
                String oid = (String) map.get("id");
                return oid;
            }
        }
        // No exact title on a latest revision is an error, not a null result.
        String errMsg = SimulationUtil.getI18NString(context,
                        "Error.ImportExport.VPMNoConnectorMatch");
        errMsg = StringResource.format(errMsg, "P1", title);
        throw new Exception(errMsg);
    }


	/**
	 * Returns String with business objects and attribute data for the given object
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param objectId
	 *            The object ID of the simulation master.
	 * @return String XML with business objects and attribute data for the given object
	 */
	public static String getBusinessObjectAttributeData(Context context, String objectId) {
		try {
			DomainObject dobj = new DomainObject();
			Document doc = new Document();
			Element root = new Element("ExportRoot");
			doc.setRootElement(root);
			root.addContent(new Element("warningList"));
			MapList maplist = getAllRules(context, objectId, SimulationUtil.getSchemaProperty(context, "attribute_Definition"), "ExportRules", null);
			Iterator iter = maplist.iterator();
			// Loop through each rule
			while (iter.hasNext()) {
				Map<String, String> hm = new HashMap<String, String>();
				hm = (Map<String, String>) iter.next();
				if ("false".equalsIgnoreCase((String) hm.get("enabled"))) {
					continue;
				}
				String buSOID = (String) hm.get("BuSOID");
				String objId = SimulationDataUtil.getToSideObjId(context, objectId, buSOID);
				dobj.setId(objId);
				String treeExport = (String) hm.get("TreeExport");
				StringList busObjectIds = new StringList();
				busObjectIds.addElement(objId);
				if ("true".equalsIgnoreCase(treeExport)) {
					busObjectIds = getTreeIds(context, dobj, true, busObjectIds);
				}

				StringList plmParamNames = new StringList();
				StringList searchPaths = searchForBusinessObjectsPaths(context, objectId);
				// Get attribute data of the bus objs.
				getAttributeDataElement(context, busObjectIds, root, hm, searchPaths);
			}

			return XMLUtil.toXML(doc);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns element DOM for PLM parameter values
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param dobj
	 *            the DomainObject.
	 * @param PLMParamNames
	 *            string with parameters to export
	 * @param TreeExport
	 *            flag to export the values of all parameters
	 * @param parent
	 *            Element
	 * @return Element PLM parameter values
	 */
	private static Element getPLMParamters(Context context, DomainObject dobj, String PLMParamNames, Boolean TreeExport, Element parent) {
		Element plmParam = parent;
		try {
			StringList busSelects = new StringList(1);
			StringBuilder sbRel = new StringBuilder();
			sbRel.append(SimulationUtil.getSchemaProperty(context, "relationship_ParameterUsage"));
			sbRel.append(",");
			sbRel.append(SimulationUtil.getSchemaProperty(context, "relationship_ParameterAggregation"));
			StringBuilder sbType = new StringBuilder();
			sbType.append(SimulationUtil.getSchemaProperty(context, "PlmParameter"));
			StringList lsSelects = new StringList();
			lsSelects.add("id");
			MapList ml = dobj.getRelatedObjects(context, sbRel.toString(), sbType.toString(), lsSelects, null, false, true, (short) 0, null, null, 0, null, null, null);
			String[] paramIds = null;
			Integer size = null;
			size = ml.size();
			paramIds = new String[size.intValue()];
			for (int i = 0; i < size.intValue(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map = (Map<String, String>) ml.get(i);
				paramIds[i] = (String) map.get("id");
			}
			busSelects.add("name");
			// The select results are read by index j, so the loop assumes ol comes back in the
			// same order and size as paramIds.
			BusinessObjectWithSelectList ol = BusinessObject.getSelectBusinessObjectData(context, paramIds, busSelects);
			for (int j = 0; j < size.intValue(); j++) {
				BusinessObjectWithSelect busWSObj = (BusinessObjectWithSelect) ol.getElement(j);
				String paramName = busWSObj.getSelectData("name");
				AttributeList attList = busWSObj.getAttributes(context);
				Iterator iter = attList.getAttributes().iterator();
				Element param = null;
				param = new Element("PlmParameter");
				param.setName(busWSObj.getSelectData("name"));
				boolean processAtt = true;
				DomainObject pObj = new DomainObject(busWSObj.getObjectId());
				String interfaceName = getObjectInterface(context, pObj);
				// Parameters whose interface starts with ANGLE, LENGTH or MASS get only their Min,
				// Max and Value children. Their raw attribute list is skipped because processAtt
				// is false.
				if (interfaceName != null && (interfaceName.startsWith("ANGLE") || interfaceName.startsWith("LENGTH") || interfaceName.startsWith("MASS"))) {
					processAtt = false;
					// Order is Min, Max, then Value, so the child elements always come out in that
					// order. The numbers are the codes passed to getValueMinMaxAttributeName.
					int nextValue[] = { 1, 2, 0 }; // Min, Max, Value
					for (int in = 0; in < nextValue.length; in++) {
						String attName = getValueMinMaxAttributeName(context, pObj, nextValue[in], interfaceName);
						String attValue = getParameterValue(context, pObj, attName);
						Element newE = null;
						newE = new Element(attName);
						
						// A stored value such as "12.5#mm" is split into the text "12.5" and
						// unit="mm". Without a '#', the whole value is written as text and no unit
						// attribute is set.
						if (attValue != null && attValue.contains("#")) {
							String[] valueRec = attValue.split("#");
							newE.setText(valueRec[0]);
							newE.setAttribute("unit", valueRec[1]);
						} else {							
							newE.setText(attValue);
						}
						param.addContent(newE);
					}
				}
				if (processAtt) {
					while (iter.hasNext()) {
						Attribute att = (Attribute) iter.next();
						Element newE = null;
						String attName = att.getName();
						String attValue = att.getValue();
						// Only attributes whose name ends in "Value" are exported. With TreeExport
						// false, the parameter name must also be a substring of PLMParamNames. A
						// substring test means a name contained in a longer listed name also
						// matches.
						if (attName != null && attName.endsWith("Value") && (TreeExport || PLMParamNames.contains(paramName))) {
							newE = new Element(attName);
							newE.setText(attValue);
							param.addContent(newE);
						}
					}
				}
				plmParam.addContent(param);
			}
		} catch (Exception e) {
			// On any failure the children already added to parent are dropped from the result, and
			// a new empty element is returned instead.
			plmParam = new Element("PLMParamterData");
		}
		return plmParam;
	}

	/**
	 * Tests if a file has already been processed.
	 * @param uniqueKey Type and storage path with the file name
	 * @param fileName the file name to test
	 * @param files collection relationship type and store paths for files
	 * @return true if the file has already been processed otherwise return false and add store path and file name to the collection files.
	 */
	private static boolean isFileProcessed(String uniqueKey, String fileName, Map<String, List<String>> files) {
		// Returns true only when fileName is already listed under uniqueKey, or when an exception
		// occurs. Otherwise it records the name, so the next call with the same pair returns true.
		boolean processed = false;
		try {
			// If the map files contains the relationship type or rule to store files
			if (files.containsKey(uniqueKey)) {
				if (files.get(uniqueKey).contains(fileName)) {
					// the file has already been processed for the type or rule.
					return true;
				} else {
					files.get(uniqueKey).add(fileName);
				}
			} else {
				// The map does not contain the type of rule.
				// Add the type of rule or relationship is not already added and
				// add the current file to the list.
				files.put(uniqueKey, new ArrayList<String>() {
					{
						add(fileName);
					}
				});
			}
		} catch (Exception e) {
			// Something failed; the file is treated as already processed.
			processed = true;
		}
		return processed;
	}
	/**
	 * Returns String delete xml for folders and documents for the the given context, rule name and option whether to include content
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param objectId
	 *            The object ID of the simulation master.
	 * @param excRefDocs
	 *            flag for excluding reference files; currently unused
	 * @param rowIds
	 *            string of row ids
	 * @param rules
	 *            MapList of rules.
	 * @return String XML delete content
	 */

	private static String getDeleteFoldersAndDocuments(Context context, String objectId, boolean excRefDocs, String rowIds, MapList rules) throws Exception {
		//Get the rules based on category.
		if (rules == null) {
			// Rules are read from the object only when the caller passes none. The rowIds filter
			// below applies in both cases.
			rules = getAllRules(context, objectId, SimulationUtil.getSchemaProperty(context, "attribute_Definition"), "DeleteRules", rowIds);
		}
		// If a rule id has been selected (rowIds is not null) then only process this one.
		if (rules != null && rowIds != null && !"".equals(rowIds)) {
			Iterator rulesItr = rules.iterator();
			while (rulesItr.hasNext()) {
				HashMap<String, String> hashRuleTemp = (HashMap<String, String>)rulesItr.next();
				String currentId = (String) hashRuleTemp.get("id");
				// This is a substring test on the rowIds string, not an exact id match. For
				// example, id "1" is kept when rowIds is "10".
				if (!rowIds.contains(currentId)) rulesItr.remove();
			}
		}
		MapList docs = getAllFoldersAndDocs(context, objectId);
		String ret = null;
		Document doc = new Document();
		Element deleteContent = new Element("DeleteContent");
		doc.setRootElement(deleteContent);
		Element documents = new Element("Documents");
		deleteContent.addContent(documents);
		Element warningList = new Element("warningList");
		deleteContent.addContent(warningList);
		Element errorList = new Element("errorList");
		deleteContent.addContent(errorList);
		Element infoList = new Element("infoList");
		deleteContent.addContent(infoList);
		// An empty rule list or document list only adds a warning. The XML skeleton with empty
		// Documents is still returned.
		if (rules.size() == 0) {
			Element info = new Element("warning");
			info.setText("smaSimulationCentral.Delete.Warning.NoRules");
			warningList.addContent(info);
		}
		if (docs.size() == 0) {
			Element info = new Element("warning");
			info.setText("smaSimulationCentral.Delete.Warning.NoDocs");
			warningList.addContent(info);
		}
		// Apply rules folders and documents
		if (rules.size() > 0 && docs.size() > 0) {
			MapList filteredDocs =  applyDeleteRules(context, rules, docs, objectId, warningList, errorList);

			try {
				ListIterator itrObjects = filteredDocs.listIterator();
				while (itrObjects.hasNext()) {
					HashMap docHashMap = (HashMap) itrObjects.next();
					String rootFolder = (String) docHashMap.get("CategoryName");
					Element paths = new Element("Paths");
					Element path = new Element("Path");
					path.setAttribute("path", rootFolder);
					paths.addContent(path);
					
					StringList allFolders = new StringList();
					try {
						// FolderNames may hold a StringList or a single String. A String makes
						// this cast throw ClassCastException, which the handler below turns into
						// one Path.
						allFolders = (StringList) docHashMap.get("FolderNames");
						Iterator itr = allFolders.iterator();
						while (itr.hasNext()) {
							path = new Element("Path");
							path.setAttribute("path", (String) itr.next());
							paths.addContent(path);
						}
					} catch (ClassCastException cce) {
						String singleFolder = (String) docHashMap.get("FolderNames");
						if (singleFolder != null && !singleFolder.equals("")) {
							path = new Element("Path");
							path.setAttribute("path", singleFolder);
							paths.addContent(path);
						}
					}
					String DocId = (String) docHashMap.get("DocID");
					Element docElem = new Element("Document");
					docElem.setAttribute("DocID", DocId);
					docElem.setAttribute("DocName", (String) docHashMap.get("DocName"));
					docElem.setAttribute("DocTitle", (String) docHashMap.get("DocTitle"));
					docElem.setAttribute("CategoryName", (String) docHashMap.get("CategoryName"));
					docElem.setAttribute("FileFormat", "");
					docElem.setAttribute("FileName", "");
					docElem.setAttribute("FileSize", "0");
					docElem.setAttribute("RuleName", (String) docHashMap.get("RuleName"));

					String docRel = (String) docHashMap.get("DocContentRel");
					docElem.setAttribute("DocContentRel", docRel);
					docElem.setAttribute("DocContentRelId", (String) docHashMap.get("DocContentRelId"));

					String docType = (String) docHashMap.get("DocType");
					docElem.setAttribute("DocType", (String) docHashMap.get("DocType"));
					docElem.setAttribute("LockAccess", "false");
					// A folder with referenced folders or documents beneath it is marked
					// LockAccess=true, with an error icon for the preview.
					if ((SimulationUtil.getSchemaProperty(context, "type_SimulationFolder")).equalsIgnoreCase(docType)) {
						String type = SimulationUtil.getSchemaProperty(context, "type_SimulationFolders");
						String relName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");

						type = new String(type + "," + CommonDocument.TYPE_DOCUMENTS);
						relName = new String(relName);

						DomainObject folderObj = new DomainObject(DocId);

						MapList refDocsList = folderObj.getRelatedObjects(context, relName, type, false, true, 0, null, null, null, null, 0, null, null, null);
						if (refDocsList.size() > 0) {
							docElem.setAttribute("LockAccess", "true");
							String msg = SimulationUtil.getI18NString(context, "smaSimulationCentral.DeleteRule.Preview.Warning.FolderReferenceDoc");
							String htmlIcon = "\"../common/images/iconStatusError.gif\" alt=\"" + msg + "\" title=\"" + msg + "\"";
							docElem.setAttribute("htmlIcon", htmlIcon);
						}
					}
					// Documents attached through the referenced relationship are also locked. In
					// processDelete they are only disconnected, never deleted.
					if (docRel.equalsIgnoreCase(SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced"))) {
						docElem.setAttribute("LockAccess", "true");
						String msg = SimulationUtil.getI18NString(context, "smaSimulationCentral.DeleteRule.Preview.Warning.ReferenceDoc");
						String htmlIcon = "\"../common/images/iconStatusError.gif\" alt=\"" + msg + "\" title=\"" + msg + "\"";
						docElem.setAttribute("htmlIcon", htmlIcon);
					}
					//Elements =  {Path, Path, Path,...}
					docElem.addContent((Element)paths.clone());
					documents.addContent(docElem);
				}
			} catch (Exception e) {
				Element errorMsg = new Element("errorMsg");
				errorMsg.setText(e.getMessage());
				errorList.addContent(errorMsg);
			}
		}
		ret = XMLUtil.toXML(doc);
		return ret;
	}

	/**
	 * Returns String with export preview for the given object
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            packed request map with objectId, xmlTableTag (the step of the export rules)
	 *            and getFolders (whether folders should be returned as part of the xml)
	 * @return String XML export preview
	 */
	public static String getExportPreviewAsString(Context context, String[] args) throws Exception {
		XMLOutputter xout = new XMLOutputter();
		return xout.outputString(getExportPreview(context, args));
	}

	/**
	 * Returns null when the export XML is empty or any parsing step fails. The exception is
	 * swallowed, so callers must handle a null Document.
	 */
	public static Document getExportPreview(Context context, String[] args) throws Exception {
		Document exportPreViewDoc = null;
		HashMap requestMap = (HashMap) JPO.unpackArgs(args);
		String objectId = (String) requestMap.get("objectId");
		boolean Regular = true;
		String getFolders = "false";
		String rowIds = (String) requestMap.get("xmlTableTag");
		// A missing getFolders key leaves null here, and null is never equal to "true". In that
		// case the Folders element is left out.
		try {
			getFolders = (String) requestMap.get("getFolders");
		} catch (Exception e) {
		}
		DomainObject smObj = new DomainObject(objectId);
		//get the selected rule
		String exportXML = getExportDocuments_DOWNLOAD(context, smObj, Regular, RuleUtil.getRulesByStepId(context, smObj, rowIds), null);
		if (null != exportXML && exportXML.length() != 0) {
			try {
				Document doc = new Document();
				Element expView = new Element("ExportPreview");
				doc.setRootElement(expView);
				
				Element views = new Element("Documents");

				Document parent = XMLUtil.parseXML(exportXML);
				Element element = parent.getRootElement();
				List documentChildren = element.getChild("Documents").getChildren();
				// lastId equals the document count, because ids are numbered consecutively from 1.
				views.setAttribute("lastId", Integer.toString(documentChildren.size()));
				Iterator iter = documentChildren.iterator();
				int nCount = 1;
				while (iter.hasNext()) {
					Element exportView = new Element("Document");
					exportView.setAttribute("id", Integer.toString(nCount));
					Element doc1 = (Element) iter.next();
					exportView.setAttribute("name", doc1.getAttributeValue("DocName"));
					exportView.setAttribute("title", doc1.getAttributeValue("DocTitle"));
					exportView.setAttribute("categoryname", doc1.getAttributeValue("CategoryName"));
					String filePath = "";
					String DocId = doc1.getAttributeValue("DocID");
					Element folders = doc1.getChild("Paths");
					List folderList = folders.getChildren();
					Iterator folder = folderList.iterator();
					while (folder.hasNext()) {
						Element element2 = (Element) folder.next();
						// Each path is followed by a separator, so folders "A","B" and file "f"
						// give "A/B/f" with a "/" separator.
						filePath = filePath + element2.getAttributeValue("path") + DirectoryServices.getSeparator();
					}
					
					exportView.setAttribute("filename", filePath + doc1.getAttributeValue("FileName"));
					exportView.setAttribute("filesize", doc1.getAttributeValue("FileSize"));

					if (SimulationUtil.isVpmObject(context, DocId)){
						exportView.setAttribute("exportmethod", doc1.getAttributeValue("Method"));
					}
					else if (doc1.getAttributeValue("LockIt").equals("true")) {
						exportView.setAttribute("exportmethod", "checkout");
						String strLock = doc1.getAttributeValue("LockAccess");
						
						exportView.setAttribute("lockaccess", strLock);
						if ("true".equalsIgnoreCase(strLock)) {
							String msg = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExportPreview.Warning.FileIsLocked");
							String htmlIcon = "\"../common/images/iconStatusError.gif\" alt=\"" + msg + "\" title=\"" + msg + "\"";
							exportView.setAttribute("htmlIcon", htmlIcon);
						}
					} else {
						boolean isReadOnly = Boolean.parseBoolean(doc1.getAttributeValue("ReadOnly"));
						if (isReadOnly) {
							exportView.setAttribute("exportmethod", "downloadReadOnly");
						} else {
							exportView.setAttribute("exportmethod", doc1.getAttributeValue("Method"));
						}
						exportView.setAttribute("lockaccess", "false");
					}
					exportView.setAttribute("rule", doc1.getAttributeValue("RuleName"));
					exportView.setAttribute("docID", doc1.getAttributeValue("DocID"));

					// Any htmlIcon from the export data forces lockaccess to true, overriding the
					// value set above.
					if(doc1.getAttributeValue("htmlIcon") != null && doc1.getAttributeValue("htmlIcon").length() > 0){
						exportView.setAttribute("lockaccess", "true");

						exportView.setAttribute("htmlIcon", doc1.getAttributeValue("htmlIcon"));
					}
					views.addContent(exportView);
					nCount++;
				}
				Element folders = element.getChild("Folders");
				// The Folders element is cloned and detached so it can be attached to the new
				// document without leaving the parsed one.
				Element allFolders = (Element) folders.clone();
				allFolders.detach();
				doc.getRootElement().addContent(views);
				if ("true".equals(getFolders)) {
					doc.getRootElement().addContent(allFolders);
				}
				exportPreViewDoc = doc;
			} catch (Exception e) {
			}

		}
		return exportPreViewDoc;
	}

	/**
	 * Returns success or error xml for processing the delete rules
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param objectId
	 *            The object ID of the simulation master.
	 * @param xmlTableTag
	 *            rule category
	 * @param JPOName
	 *            name of JPO
	 * @return String XML with the delete result
	 */
	public static String processDelete(Context context, String objectId, String xmlTableTag, String JPOName) throws Exception {
		return processDelete(context, objectId, xmlTableTag, JPOName, "", null);
	}

	/**
	 * Returns success or error xml for processing the delete rules
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param objectId
	 *            The object ID of the simulation master.
	 * @param xmlTableTag
	 *            rule category
	 * @param JPOName
	 *            name of JPO
	 * @param rowIds
	 *            the row ids for the emx table
	 * @return String XML with the delete result
	 */
	public static String processDelete(Context context, String objectId, String xmlTableTag, String JPOName, String rowIds) throws Exception {
		return processDelete(context, objectId, xmlTableTag, JPOName, rowIds, null);
	}

	/**
	 * Returns success or error xml for processing the delete rules
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param objectId
	 *            The object ID of the simulation master.
	 * @param xmlTableTag
	 *            rule category
	 * @param JPOName
	 *            name of JPO
	 * @param rowIds
	 *            the row ids for the emx table
	 * @param rules
	 *            the delete rules, or null to read them from the object
	 * @return String XML with the delete result
	 */
	public static String processDelete(Context context, String objectId, String xmlTableTag, String JPOName, String rowIds, MapList rules) throws Exception {
		// Check access for user and role.
		if (!AccessUtil.hasAccess(context, context.getUser(), objectId, "modify,fromdisconnect")) {
			return null;
		}
		boolean Regular = true;
		// Retrieve a delete doc
		String deleteXML = getDeleteFoldersAndDocuments(context, objectId, Regular, rowIds, rules);

		Document doc = null;
		String ret = null;
		if (null != deleteXML && deleteXML.length() != 0) {
			try {
				
				doc = XMLUtil.parseXML(deleteXML);
				Element element = doc.getRootElement();
				Element errorList = (Element) element.getChild("errorList");
				List errors = errorList.getChildren();
				// successful=false is set when errorList has entries, but deletion still goes
				// ahead for the documents listed.
				boolean hasError = false;
				if (errors != null && errors.size() > 0) {
					hasError = true;
				}
				if (hasError) {
					element.setAttribute("successful", "false");
				} else {
					element.setAttribute("successful", "true");
				}

				Element documents = element.getChild("Documents");
				List docList = documents.getChildren();
				Iterator objects = docList.iterator();
				while (objects.hasNext()) {
					
					Element element2 = (Element) objects.next();
					String DocId = element2.getAttributeValue("DocID");
					Element folder = (Element) element2.getChild("Paths");
					List folderList = folder.getChildren();
					Iterator paths = folderList.iterator();
					String filePath = "";
					while (paths.hasNext()) {
						Element element3 = (Element) paths.next();
						filePath = filePath + element3.getAttributeValue("path") + DirectoryServices.getSeparator();
					}
					String docRel = element2.getAttributeValue("DocContentRel");
					String docRelId = element2.getAttributeValue("DocContentRelId");
					String refDocType = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
					DomainObject objDoc = new DomainObject(DocId);
					if (docRel.equalsIgnoreCase(refDocType)) {
						try {

							// The relationship id is disconnected only if it is still connected to
							// the document. Failures here are ignored, so one bad reference does
							// not stop the loop.
							StringList relationships = objDoc.getInfoList(context, "relationship[" + RELATIONSHIP_SIMULATION_CONTENT_REFERENCED + "].id");
							if (relationships.contains(docRelId)) {
								DomainRelationship.disconnect(context, docRelId, true);
							}
						} catch (Exception e) {

						}
					} else {
						if (objDoc.exists(context)) {
							try {
								// On a locked document the method returns "" at once. Documents
								// processed earlier in the loop stay deleted or disconnected.
								if(AccessUtil.isLocked(context, objDoc, true)){
									// Object is locked. Return empty string.
									return "";
								}
								objDoc.deleteObject(context, true);
							} catch (Exception e) {
								throw e;
							}
						}
					}
				}
				ret = XMLUtil.toXML(doc);
			} catch (Exception e) {
				throw e;
			}
		}
	
		return ret;
	}
	
	/**
	 * Returns preview for delete rules
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            packed request map with objectId and emxTableRowId
	 * @return Document XML delete preview
	 */
	public static Document getDeletePreview(Context context, String[] args) throws Exception {
		// Retrieve the delete doc
		boolean Regular = true;
		HashMap requestMap = (HashMap) JPO.unpackArgs(args);
		// emxTableRowId acts as the rowIds filter for which delete rules apply.
		String deleteXML = getDeleteFoldersAndDocuments(context, (String) requestMap.get("objectId"), Regular, (String) requestMap.get("emxTableRowId"), null);

		Document deletePreViewDoc = null;

		if (null != deleteXML && deleteXML.length() != 0) {
			try {
				Document doc1 = new Document();
				Element delView = new Element("DeletePreview");
				doc1.setRootElement(delView);
				
				Element views = new Element("Documents");

				Document parent = XMLUtil.parseXML(deleteXML);
				Element element2 = parent.getRootElement();
				List documentChildren = element2.getChild("Documents").getChildren();
				views.setAttribute("lastId", Integer.toString(documentChildren.size()));
				Iterator iter = documentChildren.iterator();
				int nCount = 1;
				while (iter.hasNext()) {
					Element exportView = new Element("Document");
					exportView.setAttribute("id", Integer.toString(nCount));
					Element doc2 = (Element) iter.next();
					exportView.setAttribute("name", doc2.getAttributeValue("DocName"));
					exportView.setAttribute("title", doc2.getAttributeValue("DocTitle"));
					exportView.setAttribute("categoryname", doc2.getAttributeValue("CategoryName"));
					String filePath = "";
					Element folders = doc2.getChild("Paths");
					List folderList = folders.getChildren();
					Iterator folder = folderList.iterator();
					while (folder.hasNext()) {
						Element element3 = (Element) folder.next();
						filePath = filePath + element3.getAttributeValue("path") + DirectoryServices.getSeparator();
					}
					exportView.setAttribute("filename", filePath + doc2.getAttributeValue("FileName"));
					exportView.setAttribute("deleteDocType", doc2.getAttributeValue("DocType"));
					exportView.setAttribute("rule", doc2.getAttributeValue("RuleName"));

					String strLock = doc2.getAttributeValue("LockAccess");
					// This throws NullPointerException if LockAccess is missing.
					// getDeleteFoldersAndDocuments always sets it, so it is present.
					if (strLock.equalsIgnoreCase("true")) {
						exportView.setAttribute("lockaccess", "true");
						String htmlIcon = doc2.getAttributeValue("htmlIcon");
						if(htmlIcon != null && htmlIcon.length() > 0) {
							exportView.setAttribute("lockaccess", "true");
							
							exportView.setAttribute("htmlIcon", htmlIcon);
						}
					} else {
						exportView.setAttribute("lockaccess", "false");
					}
					views.addContent(exportView);
					nCount++;

				}

				doc1.getRootElement().addContent(views);
				deletePreViewDoc = doc1;
			} catch (Exception e) {
			}
		}
		return deletePreViewDoc;

	}

	/**
	 * Retrieve the file names based on the configured import rule expressions
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            contains objectId (must not be null).
	 * @return names of the files in a string, separated by comma. In case no expression could be resolved, an empty string will
	 *         be returned.
	 * @throws Exception
	 */
	public static String getFileExpressions(Context context, String[] args) throws Exception {
		HashMap requestMap = (HashMap) JPO.unpackArgs(args);
		String objectId = (String) requestMap.get("objectId");
		String retVal = getFileExpressions(context, objectId, "");
		// Drops any "|failed rule names" suffix, so this entry point returns only the file list.
		retVal = retVal.split("\\|")[0];
		return retVal;
	}

	public static String getFileExpressions(Context context, String objectId) throws Exception {
		return getFileExpressions(context, objectId, null);
	}

	public static String getFileExpressions(Context context, String objectId, String rowId) throws Exception {
		String retVal = "";
		StringList failingValidations = null;
		// With rowId "" (from the args overload), getAllRules receives an empty string rather than
		// null.
		MapList rules = getAllRules(context, objectId, SimulationUtil.getSchemaProperty(context, "attribute_Definition"), "ImportRules", rowId);
		int size = rules.size();
		if (size > 0) {
			StringList filterDocs_file = new StringList(size);

			ListIterator itrRules = rules.listIterator();
			while (itrRules.hasNext()) {
				HashMap rule = (HashMap) itrRules.next();
				String evaluatedExpression = "";
				try {
					// A rule whose expression throws IllegalArgumentException is recorded by name
					// and skipped, even if the rule is disabled.
					evaluatedExpression = ExpressionUtil.evaluate(context, objectId, (String) rule.get("sourceFileName"));
				} catch (IllegalArgumentException iae) {
					if (failingValidations == null) {
						failingValidations = new StringList(1);
					}
					failingValidations.add((String) rule.get("name"));
					continue;
				}
				// The enabled check runs after evaluation. A disabled rule with a bad expression
				// is therefore still reported as failing.
				if (evaluatedExpression != null && ((String) rule.get("enabled")).equalsIgnoreCase("TRUE")) {
					// Removes up to three spaces on either side of each comma. For example, "a ,
					// b" becomes "a,b".
					filterDocs_file.add(evaluatedExpression.replaceAll(",   |,  |, |   ,|  ,| ,", ","));
				}
			}
			StringBuffer _failingValidations = null;
			if (failingValidations != null) {
				_failingValidations = new StringBuffer("");
				Iterator it_failingValidations = failingValidations.iterator();
				while (it_failingValidations.hasNext()) {
					_failingValidations.append(((String) it_failingValidations.next()).trim() + ", ");
				}
			}
			StringBuffer sb_files = new StringBuffer("");
			// With no usable files the result is "" or "|name1, name2". Callers split on '|' to
			// get the two parts.
			if (filterDocs_file.size() < 1) {
				if (_failingValidations != null) {
					String msg = _failingValidations.toString();
					msg = msg.substring(0, msg.lastIndexOf(","));
					retVal += ("|" + msg);
				}
				return retVal;
			}
			Iterator itFiles = filterDocs_file.iterator();
			while (itFiles.hasNext()) {
				String _file = (String) itFiles.next();
				sb_files.append(_file.trim() + ",");
			}
			String files = sb_files.toString();
			// Results are file names joined by commas. When any rule failed, "|" and the
			// comma-separated failing rule names are appended, for example "a.txt,b.txt|Rule1,
			// Rule2".
			retVal = files.substring(0, files.lastIndexOf(",")); // remove the last comma
			if (_failingValidations != null) {
				String msg = _failingValidations.toString();
				msg = msg.substring(0, msg.lastIndexOf(","));
				retVal += ("|" + msg);
			}
			return retVal;
		} else {
			return retVal;
		}
	}


	public static MapList getAllRules(Context context, String contextID, String attrName, String sRuleType, String sRuleNames) throws Exception {

		Document doc = getXMLDoc(context, contextID, attrName);
		MapList ruleList = new MapList();

		// check if any rules have been passed.
		// If rules have been passed then they need to be checked for validity

		if ( sRuleNames == null ) {
			sRuleNames = "";
		}

		// An empty or null name list splits into one empty entry, so sRules is never empty. The
		// empty-name test below is what selects every rule.
		String[] rulesArray = sRuleNames.split(",");
		StringList sRules = new StringList(rulesArray.length);
		for ( int i = 0; i < rulesArray.length; i++ ) {
			sRules.add(rulesArray[i]);
		}

		// The name list is built before this check, but a missing or empty attribute still returns
		// an empty list.
		if ( doc == null ) {
			return ruleList;
		}
		Element root = doc.getRootElement();

		Element ruleTypeElement = null;
		// On a FlowItem the export, import and delete rules come from the data processor rules of
		// the activity attribute definition, not from a child element of the stored XML.
		if ( ("ExportRules".equals(sRuleType) || "ImportRules".equals(sRuleType) || "DeleteRules".equals(sRuleType))
				&& "FlowItem".equals(root.getName()) ) {
			SimulationActivity simutaskActivityObj = new SimulationActivity();
			simutaskActivityObj.setId(contextID);
			String sDataProcessorRuleString = XmlTableUtil.getAllDataProcessorRule(context, XmlTableUtil.parseattributeXML(simutaskActivityObj
					.getAttributeDefinition(context)), sRuleType);
			if ( sDataProcessorRuleString != null ) {
				Document doc2 = XmlTableUtil.toDocument(sDataProcessorRuleString);
				ruleTypeElement = doc2.getRootElement();
			}
		} else {
			ruleTypeElement = root != null && sRuleType != null ? root.getChild(sRuleType) : null;
		}

		if ( ruleTypeElement == null ) {
			return ruleList;
		}

		// Each child element is one rule; all its attributes are copied into the map, and name, id
		// and dataHandler are also kept for filtering.
		for ( Element rule : (List<Element>) ruleTypeElement.getChildren() ) {
			String ruleName = "";
			String ruleID = "";
            String ruleDataHandler = "";
			Map map = new HashMap();
			
			for ( com.matrixone.jdom.Attribute att : (List<com.matrixone.jdom.Attribute>) rule.getAttributes() ) {
				if ( att.getName().equals("name") ) {
					ruleName = att.getValue();
				} else if ( att.getName().equals("id") ) {
					ruleID = att.getValue();
				} else if ( att.getName().equals("dataHandler") ) {
					ruleDataHandler = att.getValue();
				}
				map.put(att.getName(), att.getValue());
			}

			// if no rules were passed, send back all the rules
			// otherwise rules were passed, check the rules passed
			// to make sure they should be returned
			if ( sRuleNames.length() == 0 || sRuleNames.equals(ruleName) || sRules.contains(ruleID) ) {
				// add the CommandLine parameters to the map
				
				if (ruleDataHandler.length() > 0) {
					Element optionsElement = rule.getChild("Values");
					String commandLine = ConnectorUtil.getConnectorOptionsAsCmdLineString(context,contextID,ConnectorUtil.getConnectorIdFromUUID(context,contextID,ruleDataHandler),optionsElement, true);					
					map.put("CommandLine", commandLine);
				}
				
				ruleList.add(map);
			}
		}
		return ruleList;
	}

	/**
	 * Returns attribute XML as a JDOM document
	 * 
	 * @param context
	 *            Matrix context
	 * @param contextID
	 *            ID of the object whose attribute will be retrieved
	 * @param attrName
	 *            Name of the attribute to be retrieved
	 * @return the parsed document, or null if there is no object ID or the
	 *         attribute is empty
	 * @throws FrameworkException
	 * @throws MatrixException
	 * @throws JDOMException
	 * @throws IOException
	 */

	private static Document getXMLDoc(Context context, String contextID, String attrName) throws FrameworkException, MatrixException, JDOMException,
			IOException {

		DomainObject obj = new DomainObject();
		// A null ID yields null before any database call. Callers treat null the same as an empty
		// attribute.
		if ( contextID == null ) {
			return null;
		}

		obj.setId(contextID);
		String attrXML = obj.getAttributeValue(context, attrName);
		if ( attrXML == null || attrXML.length() == 0 ) {
			return null;
		}
		Document xmlDoc = XMLUtil.parseXML(attrXML);
		return xmlDoc;
	}

	/**
	 * Retrieves all documents and their associated information for a given
	 * simulation project. This includes documents associated via simulation
	 * plan output, CAD documents, and simulation inputs.
	 * 
	 * @param context
	 *            Matrix context
	 * @param projectID
	 *            ID of the project whose documents are needed
	 * @return MapList of document information objects
	 * @throws Exception
	 */
    @SuppressWarnings("unchecked")
	public static MapList getAllDocs(Context context, String projectID) throws Exception {

		MapList docsList = new MapList(); // output object
		MapList impactList = new MapList(); // Just for impact rels
		int lastLevel = 0;
		String lastKind = "";
		String docName = "";
		String docID = "";
		StringList folderIDs = new StringList();
		StringList folderNames = new StringList();

		DomainObject dm = null;

		// Get all the schema properties. These will be useful for filtering
		String simulationFolder = SimulationUtil.getSchemaProperty(context, "type_SimulationFolder");
		String simulationFolders = SimulationUtil.getSchemaProperty(context, "type_SimulationFolders");
		String category = SimulationUtil.getSchemaProperty(context, "relationship_SimulationCategory");
		String folder = SimulationUtil.getSchemaProperty(context, "relationship_SimulationSubFolder");
		String simInput = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");
		String simOutput = SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput");
		String simContentOwned = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Owned");
		String simContentReferenced = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
		String plmReference = SimulationUtil.getSchemaProperty(context, "type_PLMReference");
		String simData = SimulationUtil.getSchemaProperty(context, "relationship_SimulationData");

		// Add the types and relationships from the VPM world
		String plmCoreRepReference = SimulationUtil.getSchemaProperty(context, "type_PLMCoreRepReference");
		String vpmReference = SimulationUtil.getSchemaProperty(context, "type_VPMReference");
		String sim3dSimulation = SimulationUtil.getSchemaProperty(context, "type_SIMObjSimulationObjectGeneric");

		String smaProjectVault = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");
		String subVaults = SimulationUtil.getSchemaProperty(context, "relationship_SubVaults");
		String vaultedDocs = SimulationUtil.getSchemaProperty(context, "relationship_VaultedDocuments");
		String linkedFolders = SimulationUtil.getSchemaProperty(context, "relationship_LinkedFolders");
		String contentRelDefined = SimulationContentUtil.getContentCustomProperty(context, "smaSimulationCentral.Content.Custom.Relationships");
		String exportBoTypeDefined = SimulationContentUtil.getContentCustomProperty(context, "smaSimulationCentral.Export.Custom.ObjectTypes");
		String siPLMEntityAttr = SimulationUtil.getAttributeSelect(context, SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_Name"));

		String requirement = SimulationUtil.getSchemaProperty(context, "type_Requirement");
		String testCase = SimulationUtil.getSchemaProperty(context, "type_TestCase");
		String useCase = SimulationUtil.getSchemaProperty(context, "type_UseCase");
		String chapter = SimulationUtil.getSchemaProperty(context, "type_Chapter");
		String cadModel = SimulationUtil.getSchemaProperty(context, "type_MCADModel");
		String cadDrawing = SimulationUtil.getSchemaProperty(context, "type_MCADDrawing");
		String simTest = SimulationUtil.getSchemaProperty(context, "Test Execution");

		// Types for the expand filter; chooser types and, when the custom property is set, custom
		// export types are appended below.
		String plmReferenceTypes = new String(simulationFolders + "," + CommonDocument.TYPE_DOCUMENTS + "," + plmReference + "," + smaProjectVault);
		String approximation = SimulationUtil.getSchemaProperty(context, "type_Approximation");
		String exportTypes = plmReferenceTypes.concat("," + requirement + "," + testCase + "," + useCase + "," + chapter + "," + approximation + "," + simTest + "," + TYPE_FORMULATION_PROCESS);

		// Expand the folders of the document object
		dm = new DomainObject();
		dm.setId(projectID);

		/*
		 * To get the name field from the matrix Query, item needs to added as
		 * part of the query in the getRelatedObjects method The below
		 * statements will set list of selects for getting the names item to the
		 * query
		 */
		StringList objSelects = new StringList(2);
		// The initial capacity of 2 is only a hint; the list grows as selects are added. Revision
		// is added twice.
		objSelects.add("type");
		objSelects.add("revision");
		objSelects.add("name");
		objSelects.add("physicalid");
		objSelects.add(siPLMEntityAttr);
		objSelects.add("revision");
		objSelects.add("attribute[Title]");
		objSelects.add("format.file.name");
		objSelects.add("locker");
		objSelects.add("locked");
		objSelects.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
		objSelects.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
		objSelects.add(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
		objSelects.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION);

		objSelects.add("description");
		// kindof selects are keyed by the schema name resolved at run time, but they are read back
		// later under fixed keys, so the two only agree when the names match.
		objSelects.add("type.kindof[" + cadModel + "]");
		objSelects.add("type.kindof[" + cadDrawing + "]");
		objSelects.add("type.kindof[" + simTest + "]");
		objSelects.add(SELECT_ATTRIBUTE_VPM_FILE_NAME);
		objSelects.add(SELECT_IS_KIND_OF_VPM);
		
		// Add the chooser types to both the selects and the exported types
		HashMap lmchooserTypes = SimulationUtil.getChooserMap(context,false);		
		for (Iterator chooserTypeItr = lmchooserTypes.entrySet().iterator(); chooserTypeItr.hasNext();) {
			Map.Entry entry = (Map.Entry) chooserTypeItr.next();
			String optParamSchemaName = (String) entry.getKey();
			String optParamName = SimulationUtil.getSchemaProperty(context, optParamSchemaName);			
			objSelects.add("type.kindof[" + optParamName +"]");
			exportTypes = exportTypes.concat("," + optParamName);	
		}	
		
		objSelects.add("attribute[CAD Type]");

        StringBuilder sbExportBoTypes = new StringBuilder();
        StringBuilder sbExportBoRel = new StringBuilder();
        customBuilder(context, sbExportBoTypes, "ExportBO.Type");
        customBuilder(context, sbExportBoRel, "ExportBO.Relationship");
		// append the custom types to the export types
		if ( exportBoTypeDefined != null ) {
			// Builder-defined export types are only added when the custom object types property is
			// set.
			exportTypes = exportTypes + "," + exportBoTypeDefined + "," + sbExportBoTypes.toString();

		}

		String contentRel = new String(category + "," + folder + "," + simInput + "," + simOutput + "," + simContentOwned + "," + simContentReferenced + ","
				+ subVaults + "," + vaultedDocs + "," + linkedFolders + "," + simData);
		if ( contentRelDefined != null ) {
			// Builder-defined relationships are likewise only added when the custom relationship
			// property is set.
			contentRel = contentRel + "," + contentRelDefined + "," + sbExportBoRel.toString();

		}

		// Expands outward from the project through every content relationship to unlimited depth.
		// The results carry level and relationship, which drive the folder-path logic below.
		MapList mlist = dm.getRelatedObjects(context, contentRel, // rel
				exportTypes, // type
				false, // to direction
				true, // from direction
				0, // recurse to all levels
				objSelects, // object-select
				null, // rel-select
				null, null, null, 0, null, null, null);

		MapList expFilteredList = new MapList(mlist);
		Iterator it = mlist.iterator();
		Map sFilterMap = new HashMap();

		// Keeps an object once per distinct relationship it was reached by. Repeat visits through
		// the same relationship are dropped from the copy, so iteration over mlist itself stays
		// valid.
		while ( it.hasNext() ) {
			Map m = (Map) it.next();
			String objID = (String) m.get("id");
			String contentRelName = (String) m.get("relationship");
			// The per-object relationship list is created on first sight, so a null map entry
			// means the object has not been seen yet.
			if ( sFilterMap.get(objID) == null ) {
				sFilterMap.put(objID, new ArrayList() {
					{
						add(contentRelName);
					}
				});
			} else if ( sFilterMap.containsKey(objID) && !((List) sFilterMap.get(objID)).contains(contentRelName) ) {
				((List) sFilterMap.get(objID)).add(contentRelName);
			} else {
				expFilteredList.remove(m);
			}
		}
		mlist.clear();
		mlist = expFilteredList;

		// map list which contains all the ctypes of expand list
		StringList slExpandTypes = null;
		slExpandTypes = SimulationUtil.getRangeList(context, "ExportBO.Type");

		int isize = mlist.size();

		// Connection IDs are gathered after de-duplication, so the relationship data lines up with
		// the filtered list that getCategoryInfo searches.
		String connectionIds[] = new String[isize];
		for ( int i = 0; i < isize; i++ ) {
			Map mInputExportRel = (Map) mlist.get(i);
			connectionIds[i] = (String) mInputExportRel.get("id[connection]");
		}

		RelationshipWithSelectList conRelWithSelects = null;

		StringList objSelectStmts = new StringList("from.id");
		objSelectStmts.addElement("name");
		objSelectStmts.addElement("to.id");
		objSelectStmts.addElement("to.name");
		conRelWithSelects = Relationship.getSelectRelationshipData(context, connectionIds, objSelectStmts);
		// mlist cannot be null here.
		if ( mlist != null ) {
			for ( Iterator itr = mlist.iterator(); itr.hasNext(); ) {
				Map m = (Map) itr.next();
				int level = Integer.parseInt(((String) m.get("level")));
				String rel = ((String) m.get("relationship"));
				String contentRelID = ((String) m.get("id[connection]"));
				String type = (String) m.get("type");
				String ID = (String) m.get("id");
				String physicalID = (String) m.get("physicalid");
				String revision = (String) m.get("revision");
				String name = (String) m.get("name");
				String nameAttr = (String) m.get(siPLMEntityAttr);
				String title = (String) m.get("attribute[Title]");
				String description = (String) m.get("description");
				String docLocker = (String) m.get("locker");
				String docLocked = (String) m.get("locked");
				StringList activeFileLocker = new StringList();
				// A select with one value comes back as a plain String rather than a StringList,
				// so the cast fails and the single value is wrapped instead.
				try {
					activeFileLocker = (StringList) m.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
				} catch (ClassCastException e) { // a single value comes back as a string
					activeFileLocker.add((String) m.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER));
				}
				StringList activeFileNames = new StringList();
				try {
					activeFileNames = (StringList) m.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
				} catch (ClassCastException e) { // a single value comes back as a string
					activeFileNames.add((String) m.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION));
				}
				StringList activeFileVersion = new StringList();
				try {
					activeFileVersion = (StringList) m.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
				} catch (ClassCastException e) { // a single value comes back as a string
					activeFileVersion.add((String) m.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION));
				}
				String revisionStr = (String) m.get("revision");
				String versionable = (String) m.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);

				StringList fileNames = new StringList();
				try {
					fileNames = (StringList) m.get("format.file.name");
				} catch (ClassCastException e) { // a single value comes back as a string
					fileNames.add((String) m.get("format.file.name"));
				}

				String kindOFMCADModel = (String) m.get("type.kindof[MCAD Model]");
				String kindOFMCADDrawing = (String) m.get("type.kindof[MCAD Drawing]");

				// Check whether the object is of one of the chooser types
				String kindOFOptParam = "FALSE";				
				// Stops at the first chooser type the object is a kind of; if none match, the
				// value left is the last type's flag, which may be null.
				for (Iterator optParamTypeItr = lmchooserTypes.entrySet().iterator(); optParamTypeItr.hasNext();) {
					
					Map.Entry optParamtypes = (Map.Entry) optParamTypeItr.next();
					String optParamSchemaName = (String) optParamtypes.getKey();
					String optParamName = SimulationUtil.getSchemaProperty(context, optParamSchemaName);						
					kindOFOptParam = (String) m.get("type.kindof[" + optParamName +"]");
					if("TRUE".equalsIgnoreCase(kindOFOptParam)){
						break;
					}
				}
				
				String cadType = (String) m.get("attribute[CAD Type]");

				// Level 1 items are project categories: they reset the folder path, and
				// input/output links are only noted for the impact pass. Only SimulationData links
				// fall through to be listed as documents too.
				switch (level) {
				case 1:
					folderIDs.clear();
					folderNames.clear();

					lastLevel = 1;
					lastKind = "category";
					if ( rel.equals(simData) ) {
						break;
					} else if ( rel.equals(simInput) || rel.equals(simOutput) ) {
						HashMap map = new HashMap();
						map.put("rel", rel);
						map.put("type", type);
						map.put("id", ID);
						impactList.add(map);
						continue;
					} else {
						docID = ID;
						docName = name;
						continue;
					}
				default:
					break;
				}
				if ( !(type.equals(simulationFolder) || type.equals(smaProjectVault)) ) {
					HashMap docMap = new HashMap();
					
					Map dataMap = getCategoryInfo(ID, conRelWithSelects);
					if(dataMap!=null){
						docMap.put("CategoryID", dataMap.get("categoryId"));
						docMap.put("CategoryName", dataMap.get("categoryName"));
					}

					docMap.put("DocID", ID);
					docMap.put("physicalid", physicalID);
					docMap.put("DocName", name);
					docMap.put("name", name);
					docMap.put("type", type);
					docMap.put("revision", revision);
					// For engineering documents the first file is the stream
					// name and the title is taken from the VPM file name
					// attribute
					if ( TYPE_PLMDMT_DOCUMENT.equalsIgnoreCase(type) ) {
						String filename = fileNames.remove(0);
						docMap.put("VPMDocFileStreamName", filename);

						String enggAttrValue = (String) m.get(SELECT_ATTRIBUTE_VPM_FILE_NAME);
						String livingDocFileName = SlmUtil.getEnggDocFileName(enggAttrValue);
						fileNames.add(livingDocFileName);
						title = livingDocFileName;
					}

					docMap.put("DocTitle", title);
					if(nameAttr!=null && nameAttr.length() > 0){
						docMap.put("externalID", nameAttr);	
					}
				
					docMap.put("DocContentRel", rel);
					docMap.put("DocContentRelId", contentRelID);
					// Overwrites the revision put earlier with the same select value.
					docMap.put("revision", revisionStr);
					docMap.put("DocImpactRel", "None");
					docMap.put("DocType", type);
					docMap.put("DocVersionable", versionable);
					docMap.put("DocDescription", description);

					docMap.put("locker", docLocker);
					docMap.put("locked", docLocked);
					docMap.put(CommonDocument.SELECT_MOVE_FILES_TO_VERSION, versionable);
					if ( activeFileLocker != null ) {
						docMap.put(CommonDocument.SELECT_ACTIVE_FILE_LOCKER, activeFileLocker);
					}
					if ( activeFileNames != null ) {
						docMap.put(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION, activeFileNames);
					}
					if ( activeFileVersion != null ) {
						docMap.put(CommonDocument.SELECT_ACTIVE_FILE_VERSION, activeFileVersion);
					}

					docMap.put("isKindOFMCADModel", kindOFMCADModel);
					docMap.put("isKindOFMCADDrawing", kindOFMCADDrawing);
					docMap.put("isKindOFOptParam", kindOFOptParam);
					docMap.put("cadtype", cadType);

					// VPM objects get usage, discipline and a coarse VPM type. The isKindOf checks
					// go from most to least specific, so a Simulation is not reported as the more
					// general Reference.
					if ( Boolean.parseBoolean((String) m.get(SELECT_IS_KIND_OF_VPM)) ) {
						docMap.put("isVPMObject", TRUE);
					  
						String vpmUsageAttribute = SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_usage");
						String vpUsageAttributeValue = null;

						String vpmDisciplineAttribute = SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_discipline");
						String vpmDisciplineAttributeValue = null;

						
						String vpmObjectId = (String) docMap.get("DocID");
						DomainObject vpmDomainObject = new DomainObject();
						vpmDomainObject.setId(vpmObjectId);
						vpUsageAttributeValue = vpmDomainObject.getAttributeValue(context, vpmUsageAttribute);
						vpmDisciplineAttributeValue = vpmDomainObject.getAttributeValue(context, vpmDisciplineAttribute);
						
						docMap.put("DocVpmUsage", vpUsageAttributeValue);
						docMap.put("DocVpmDiscipline", vpmDisciplineAttributeValue);
						
						// VPM types
						if ( vpmDomainObject.isKindOf(context, sim3dSimulation) ) {
							docMap.put("DocVpmType", "Simulation");
						} else if ( vpmDomainObject.isKindOf(context, vpmReference) ) {
							docMap.put("DocVpmType", "Product");
						} else if ( vpmDomainObject.isKindOf(context, plmCoreRepReference) ) {
							docMap.put("DocVpmType", "Representation");
						} else if ( vpmDomainObject.isKindOf(context, plmReference) ) {
							docMap.put("DocVpmType", "Reference");
						}
					}

					// Copies are stored so that later changes to the shared folder lists do not
					// reach maps already added.
					StringList fileList = new StringList(fileNames.size());
					for ( Iterator iFiles = fileNames.iterator(); iFiles.hasNext(); ) {
						String tempStr = (String) iFiles.next();
						fileList.add(tempStr);
					}
					docMap.put("DocFiles", fileList);

					// Folder-path unwind: on the same level a preceding folder is popped, since
					// this item is its sibling, not its child. On a shallower level one entry is
					// popped per level climbed, plus one more if the previous item was a folder.
					// Example: last a folder at level 4, this document at level 2, so 2+1 = 3
					// entries are popped.
					if ( level <= lastLevel ) {
						if ( level == lastLevel ) {
							if ( lastKind.equals("folder") ) {
								folderNames.remove(folderNames.size() - 1);
								folderIDs.remove(folderIDs.size() - 1);
							}
						} else {
							int diffLevel = lastLevel - level;
							if ( lastKind.equals("folder") ) {
								diffLevel = diffLevel + 1;
							}
							while (diffLevel > 0) {
								// The emptiness check lets the unwind stop early when the path is
								// shorter than the level gap; the folder branch below has no such
								// check and relies on the path being deep enough.
								if ( !folderNames.isEmpty() ) {
									folderNames.remove(folderNames.size() - 1);
									folderIDs.remove(folderIDs.size() - 1);
								}
								diffLevel--;
							}
						}
					}

					StringList nameList2 = new StringList(folderNames.size());
					for ( Iterator iNames = folderNames.iterator(); iNames.hasNext(); ) {
						String tempStr = (String) iNames.next();
						nameList2.add(tempStr);
					}
					docMap.put("FolderNames", nameList2);

					StringList IDList2 = new StringList(folderIDs.size());
					for ( Iterator iIDs = folderIDs.iterator(); iIDs.hasNext(); ) {
						String tempStr = (String) iIDs.next();
						IDList2.add(tempStr);
					}
					docMap.put("FolderIDs", IDList2);
					docsList.add(docMap);

					lastKind = "document";
				} else {
					// Same unwind as for documents, run before this folder is pushed so that
					// FolderNames and FolderIDs hold only its ancestors.
					if ( level <= lastLevel ) {
						if ( level == lastLevel ) {
							if ( lastKind.equals("folder") ) {
								folderNames.remove(folderNames.size() - 1);
								folderIDs.remove(folderIDs.size() - 1);
							}
						} else {
							int diffLevel = lastLevel - level;
							if ( lastKind.equals("folder") ) {
								diffLevel = diffLevel + 1;
							}
							while (diffLevel > 0) {
								folderNames.remove(folderNames.size() - 1);
								folderIDs.remove(folderIDs.size() - 1);
								diffLevel--;
							}
						}
					}

					// The folder becomes the innermost path entry for the items that follow at
					// deeper levels, so this relies on the expand result coming in depth-first
					// order.
					folderNames.add(name);
					folderIDs.add(ID);
					lastKind = "folder";
				}
				lastLevel = level;
			}
		}

		// Add the impact rel flags to the document-objects
		ListIterator impactListIt = impactList.listIterator();
		HashMap impactMap = null;
		String rel = null;
		String impactID = null;
		while (impactListIt.hasNext()) {
			impactMap = (HashMap) impactListIt.next();
			rel = (String) impactMap.get("rel");
			impactID = (String) impactMap.get("id");

			// Run through docList
			ListIterator docsListIt = docsList.listIterator();
			while (docsListIt.hasNext()) {
				HashMap itMap = (HashMap) docsListIt.next();
				if ( ((String) itMap.get("DocID")).equals(impactID) ) {
					String docImpactRel = (String) itMap.get("DocImpactRel");
					String impactRel = null;
					// This only works if the relationship names returned by the schema lookups
					// start with "Simulation", which "None" does not.
					if ( docImpactRel.startsWith("Simulation") ) {
						impactRel = "both";
					} else {
						impactRel = rel;
					}
					itMap.put("DocImpactRel", impactRel);
				}
			}			
		}
		
         addToExpandList(context, docsList, slExpandTypes);
					
		 // Objects of the expandable types also contribute the documents below them
		MapList docListWithPlmDoc = new MapList();
		Iterator itDocsWithPlmDoc = docsList.iterator();
		Map modifiedDocMap = new HashMap();

		while (itDocsWithPlmDoc.hasNext()) {
			modifiedDocMap = (Map) itDocsWithPlmDoc.next();
			String docType = (String) modifiedDocMap.get("DocType");
			DomainObject domObject = null;
			
   		// domObject is always null here, so the kind-of check depends only on docType and the
   		// expandable type list.
   		if (SimulationUIUtil.checkifBOisKindOF(context, domObject, slExpandTypes, docType)) {
				String modifieddocId = (String) modifiedDocMap.get("DocID");
				// Expandable objects are kept, then the documents under them are added after them
				// with the same folder path. Entries whose DocType is null are dropped.
				docListWithPlmDoc.add(modifiedDocMap);   // add the expandable object itself
				recurseThroughBOandAddDocs(context, docListWithPlmDoc, modifieddocId, projectID, (StringList) modifiedDocMap.get("FolderIDs"),
						(StringList) modifiedDocMap.get("FolderNames"));
    		} else {
	    		if (docType != null) {
		    		docListWithPlmDoc.add(modifiedDocMap);	
	    		}
    		}
        }
		return docListWithPlmDoc;
   }


    /**
     * Gets the category information recursively
     * 
     * @param absCategoryId the abstract category id
     * @param relationshipWithSelectList the list returned by getRelatedObjects
     *            query
     * @return Map of the category information
     */
    private static Map getCategoryInfo( String absCategoryId, RelationshipWithSelectList relationshipWithSelectList )
    {
        RelationshipWithSelect c;
        String relName;
        for ( int j = 0; j < relationshipWithSelectList.size(); j++ )
        {
            c = (RelationshipWithSelect) relationshipWithSelectList.getElement( j );
            final Map<String, String> map = new HashMap<String, String>();
            if ( absCategoryId != null )
            {    
                if ( c.getSelectData( "to.id" ).equals( absCategoryId ) )
                {
                    relName = c.getSelectData( "name" );
                    if ( relName.equals( RELATIONSHIP_SIMULATION_CATEGORY ) )
                    {
                        map.put( "categoryId", absCategoryId );
                        map.put( "categoryName", c.getSelectData( "to.name" ) );
                        return map;
                    }
                    if ( relName.equals( RELATIONSHIP_SIMULATION_DATA ) || relName.equals( RELATIONSHIP_SIMULATION_INPUT ) || relName.equals( RELATIONSHIP_SIMULATION_OUTPUT ) )
                        continue;
                    Map categoryMap = getCategoryInfo( c.getSelectData( "from.id" ), relationshipWithSelectList );
                    if ( categoryMap != null )
                    {
                        return categoryMap;
                    }
                    map.put( "categoryName", c.getSelectData( "to.name" ) );
                    return map;
                }
            }    
        }

        return null;
        
    }

    /**
     * Traverse into the folder structure and build a list of maps that contain
     * the full path of the documents along with their files. THIS IS FOR NORMAL
     * FOLDERS
     * 
     * @param context the user's context
     * @param id the id of the object to start with
     * @return MapList of folder and document information
     * @throws Exception if the operation fails
     */
    public static MapList getAllFoldersAndDocs( Context context, String id ) throws Exception
    {
        MapList mlFolderDocs = new MapList();
        MapList ioDocs = new MapList();
        ListIterator listitr;
        DomainObject domObj;
        int previousLevel = 0, level;
        String type = "", name, title, iORStatus, id2, versionable, currentType = "";
        String relationship;
        String categoryId = "", categoryName = "";
        String relPattern = RELATIONSHIP_SIMULATION_CATEGORY + "," + RELATIONSHIP_SIMULATION_SUB_FOLDER + "," + RELATIONSHIP_SIMULATION_INPUT + "," + RELATIONSHIP_SIMULATION_OUTPUT + "," + RELATIONSHIP_SIMULATION_CONTENT_OWNED + "," + RELATIONSHIP_SIMULATION_CONTENT_REFERENCED;
        StringList folderIds = null, folderNames = null;

        domObj = new DomainObject();
        domObj.setId( id );
        StringList selectStmts = new StringList( 6 );
        selectStmts.add( "type" );
        selectStmts.add( "name" );
        selectStmts.add( "revision" );
        selectStmts.add( "attribute[Title]" );
        selectStmts.add( "attribute[Input/Output Status]" );
        selectStmts.add( "format.file.name" );
        selectStmts.add( CommonDocument.SELECT_MOVE_FILES_TO_VERSION );
        String objType = SlmUtil.getCommaSeparatedStringForStringArray( new String[] { TYPE_SIMULATION_FOLDERS, CommonDocument.TYPE_DOCUMENTS } );
        MapList relatedObjects = domObj.getRelatedObjects( context, relPattern, objType, false, true, 0, selectStmts, null, null, null, 0, null, null, null );
        if ( relatedObjects != null && !"".equals( relatedObjects ) && !"null".equals( relatedObjects ) )
            for ( Iterator iterator = relatedObjects.iterator(); iterator.hasNext();)
            {
                Map objectInfo = (Map) iterator.next();
                level = Integer.parseInt( (String) objectInfo.get( "level" ) );
                relationship = (String) objectInfo.get( "relationship" );
                String conID = (String) objectInfo.get("id["+"connection"+"]");
                type = (String) objectInfo.get( "type" );
                id2 = (String) objectInfo.get( "id" );
                name = (String) objectInfo.get( "name" );
                title = (String) objectInfo.get( "attribute[Title]" );
                iORStatus = (String) objectInfo.get( "attribute[Input/Output Status]" );
                versionable = (String) objectInfo.get( CommonDocument.SELECT_MOVE_FILES_TO_VERSION );
                StringList fileNames = new StringList();
                try
                {
                    fileNames = (StringList) objectInfo.get( "format.file.name" );
                }
                catch ( ClassCastException e )
                {
                    fileNames.add( (String) objectInfo.get( "format.file.name" ) );
                }
                switch ( level )
                {
                    case 1:
                        categoryId = null;
                        categoryName = null;
                        folderIds = null;
                        folderNames = null;
                        previousLevel = 1;
                        currentType = "category";
                        if ( relationship.equals( RELATIONSHIP_SIMULATION_INPUT ) || relationship.equals( RELATIONSHIP_SIMULATION_OUTPUT ) )
                        {
                            // add in direct or category_ref here
                            HashMap hm = new HashMap();
                            hm.put( "rel", relationship );
                            hm.put( "type", type );
                            hm.put( "id", id2 );
                            ioDocs.add( hm );
                        }
                        else
                        {
                            categoryId = id2;
                            categoryName = name;
                            folderIds = new StringList();
                            folderNames = new StringList();
                        }
                        break;
                    default:
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put( "CategoryID", categoryId );
                        map.put( "CategoryName", categoryName );
                        map.put( "DocTitle", title );
                        map.put( "DocID", id2 );
                        map.put( "DocName", name );
                        map.put( "DocContentRel", relationship );
                        map.put( "DocContentRelId", conID );
                        map.put( "DocImpactRel", "None" );
                        map.put( "DocType", type );
                        map.put( "DocVersionable", versionable );
                        StringList docFiles = new StringList( fileNames.size() );
                        String fileName;
                        for ( Iterator iterator2 = fileNames.iterator(); iterator2.hasNext(); docFiles.add( fileName ) )
                        {
                            fileName = (String) iterator2.next();
                        }

                        map.put( "DocFiles", docFiles );

                        if ( level <= previousLevel )
                        {
                            if ( level == previousLevel )
                            {
                                if ( currentType.equals( "folder" ) )
                                {
                                    folderNames.remove( folderNames.size() - 1 );
                                    folderIds.remove( folderIds.size() - 1 );
                                }
                            }
                            else
                            {
                                int loops = previousLevel - level;
                                if ( currentType.equals( "folder" ) )
                                    loops++;
                                for ( ; loops > 0; loops-- )
                                {
                                    folderNames.remove( folderNames.size() - 1 );
                                    folderIds.remove( folderIds.size() - 1 );
                                }

                            }
                        }
                        StringList folderNapes = new StringList( folderNames.size() );
                        String fn;
                        for ( Iterator iterator2 = folderNames.iterator(); iterator2.hasNext(); folderNapes.add( fn ) )
                        {
                            fn = (String) iterator2.next();
                        }

                        map.put( "FolderNames", folderNapes );
                        StringList folderIdss = new StringList( folderIds.size() );
                        for ( Iterator iterator3 = folderIds.iterator(); iterator3.hasNext(); folderIdss.add( fn ) )
                        {
                            fn = (String) iterator3.next();
                        }

                        map.put( "FolderIDs", folderIdss );
                        mlFolderDocs.add( map );
                        if ( type.equals( TYPE_SIMULATION_FOLDER ) )
                        {
                            map.put( "DocImpactRel", iORStatus );
                            map.put( "DocTitle", name );
                            folderNames.add( name );
                            folderIds.add( id2 );
                            currentType = "folder";
                        }
                        else
                        {
                            currentType = "document";
                        }
                        previousLevel = level;
                        break;
                }
            }

        String impRel;
        for ( listitr = ioDocs.listIterator(); listitr.hasNext(); )
        {
            HashMap temp = (HashMap) listitr.next();
            impRel = (String) temp.get( "rel" );
            id2 = (String) temp.get( "id" );
            for ( ListIterator listItr = mlFolderDocs.listIterator(); listItr.hasNext(); )
            {
                HashMap map = (HashMap) listItr.next();
                if ( ( (String) map.get( "DocID" ) ).equals( id2 ) )
                {
                	String tempImpRel =  (String)map.get( "DocImpactRel" );
                    if ( tempImpRel.startsWith( "Simulation" ) )
                        tempImpRel = "both";
                    else
                        tempImpRel = impRel;
                    map.put( "DocImpactRel", tempImpRel );
                }
            }

        }

        return mlFolderDocs;
    }

    /**
     * Joins the folder names with the given delimiter to build the full
     * folder path
     * 
     * @param folderNames the folder names in path order
     * @param delim the delimiter placed between the names
     * @return the full folder path
     */
    private static String createFolderPath( StringList folderNames, String delim )
    {
         StringBuilder sdFolderPath = new StringBuilder();
	        
	    Iterator itrFolderNames = folderNames.iterator();
	    while (itrFolderNames.hasNext())
	       {
               sdFolderPath = sdFolderPath.append( (String) itrFolderNames.next() );
               if (itrFolderNames.hasNext())
               { 
	             sdFolderPath.append( delim ); 
	           }
	        }
	    return sdFolderPath.toString();
    }

    /**
     * Here we check all document lists of the CAE Objects against a list of
     * export rules. For each rule and Object where there is a match we add the
     * document and rule to a MapList. THIS IS FOR UI INTERFACE
     * 
     * @param context the users context
     * @param rules the export rules
     * @param docs list of documents along with their file names
     * @param objectId object id of current object
     * @param warnings element the warning messages are added to
     * @param errors element the error messages are added to
     * @param ruleNames the rule ids to keep for downloads, all if null or empty
     * @return the matched documents and rules
     */
    @Deprecated
    static MapList applyExportRulesForUI( Context context, MapList rules, MapList docs, String objectId, Element warnings, Element errors, String ruleNames )
            throws Exception
    {
        _logger.entry( new Object[] { "Applying export rules for object with id " + objectId } );

        String relDataLogical = SimulationUtil.getSchemaProperty( context, "relationship_SimulationContent_Owned" );
        String relDataRelated = SimulationUtil.getSchemaProperty( context, "relationship_SimulationContent_Referenced" );
        String relImpInput = SimulationUtil.getSchemaProperty( context, "relationship_SimulationInput" );
        String relImpOutput = SimulationUtil.getSchemaProperty( context, "relationship_SimulationOutput" );
        Map ruleMap;

        for ( Iterator ruleItr = rules.iterator(); ruleItr.hasNext(); )
        {
            ruleMap = (Map) ruleItr.next();
            if ( "".equals( (String) ruleMap.get( "sourceFileName" ) ) || ( (String) ruleMap.get( "sourceFileName" ) ) == null )
            {
                ruleMap.put( "sourceFileName", "*" );
            }
        }

        // this is just used to tell if there is a document export rule
        int tempInt = 0;
        // names of the rules that produced a result
        StringList validRuleNames = new StringList();
        MapList filledRules = new MapList();
        // this is results of the ones that be downloaded
        MapList exportResults = new MapList();
       
        
        for ( ListIterator listitr = docs.listIterator(); listitr.hasNext(); )
        {
            HashMap currentDocument = (HashMap) listitr.next();
            _logger.debug( "Current doc for processing is: " + currentDocument.toString() );
            for ( ListIterator ruleitr = rules.listIterator(); ruleitr.hasNext(); ) //Iterating on the export rules
            {
                HashMap docCopy = (HashMap) currentDocument.clone(); //cloning the doc every loop over the rule list
                HashMap ruleToApply = (HashMap) ruleitr.next();
                _logger.debug( "Current rule is: " + ruleToApply.toString() );
                
                //check if bo doc is marked
                if ("true".equals((String) docCopy.get( "BOdoc" )) && (String) ruleToApply.get( "sourceDocTitle" ) == null && (String) ruleToApply.get( "Method" ) == null && (String) ruleToApply.get( "referenceId" ) == null )
                {
                	docCopy.put( "exportMethod", ruleToApply.get( "download" ) );
                    docCopy.put( "impactRel", ruleToApply.get( "impactRel" ) );
                    docCopy.put( "exportPath", ruleToApply.get( "exportPath" ) );
                    docCopy.put( "exportSource", ruleToApply.get( "exportSource" ) );
                    filledRules.add( docCopy );
                	validRuleNames.add( (String) ruleToApply.get( "name" ) );
                	if ( tempInt == 0 )
                        tempInt = 1;
                }
                else
                {
	                // evaluate the rule's document title expression
	                String sourceDocTitle = "";
	                try
	                {
	                    sourceDocTitle = ExpressionUtil.evaluate( context, objectId, (String) ruleToApply.get( "sourceDocTitle" ) );
	                }
	                catch ( IllegalArgumentException ime )
	                {
	                    if ( errors != null )
	                    {
	                        String ruleName =  (String) ruleToApply.get( "name" );
	                        String message = StringUtil.concat("smaSimulationCentral.Export.Error.TitleEval", ";;;;;;", ruleName, ";;;;;;", ime.getMessage(), ": ", ruleToApply.get( "sourceDocTitle" ));
	                        Element errorMessage = new Element( "errorMsg" );
	                        errorMessage.setText( message );
	                        errors.addContent( errorMessage );
	                    }
	                    return exportResults;
	                }
	
	                String sourceFileName;
	                String sourceFileVersion;
	                try
	                {
	                    String paths = (String) ruleToApply.get( "sourceFileName" );
	                    sourceFileName = ExpressionUtil.evaluate( context, objectId, paths );
	                    sourceFileVersion = (String) ruleToApply.get( "sourceFileVersion" );
	                    sourceFileVersion = ExpressionUtil.evaluate( context, objectId, sourceFileVersion );
	
	                }
	                catch ( IllegalArgumentException ime )
	                {
	                    if ( errors != null )
	                    {
	                        String ruleName =  (String) ruleToApply.get( "name" );
	                        String message = StringUtil.concat("smaSimulationCentral.Export.Error.FileNameEval", ";;;;;;", ruleName, ";;;;;;", ime.getMessage(), ": ", ruleToApply.get( "sourceFileName" ));
	                        Element errorMessage = new Element( "errorMsg" );
	                        errorMessage.setText( message );
	                        errors.addContent( errorMessage );
	                        _logger.debug( message );
	                    }
	                    return exportResults;
	                }
	
	                String postCommand = null;
	                try
	                {
	                    postCommand = (String) ruleToApply.get( "postProcessCmd" );
	                    postCommand = ExpressionUtil.evaluate( context, objectId, postCommand );
	
	                }
	                catch ( IllegalArgumentException ime )
	                {
	                    if ( errors != null )
	                    {
	                        String ruleName =  (String) ruleToApply.get( "name" );
	                        String message = StringUtil.concat("smaSimulationCentral.Export.Error.PostCommandEval", ";;;;;;", ruleName, ";;;;;;", ime.getMessage(), ": ", ruleToApply.get( "postProcessCmd" ));
	                        Element errorMessage = new Element( "errorMsg" );
	                        errorMessage.setText( message );
	                        errors.addContent( errorMessage );
	                        _logger.debug( message );
	                    }
	                    return exportResults;
	
	                }
	                String dataHandler = (String) ruleToApply.get( "dataHandler" );
	                String command = (String) ruleToApply.get( "CommandLine" );
	
	                String contentRel = (String) ruleToApply.get( "contentRel" );
	
	                if ( contentRel != null && contentRel.equalsIgnoreCase( "Owned" ) )
	                {
	                    contentRel = relDataLogical;
	                }
	                if ( contentRel != null && contentRel.equalsIgnoreCase( "Referenced" ) )
	                {
	                    contentRel = relDataRelated;
	                }
	                
	                String impactRel =  (String) ruleToApply.get( "impactRel" );
	                if ( impactRel != null && impactRel.equalsIgnoreCase( "Input" ) )
	                {
	                    impactRel = relImpInput;
	                }
	                if ( impactRel != null && impactRel.equalsIgnoreCase( "Output" ) )
	                {
	                    impactRel = relImpOutput;
	                }
	
	                String referenceId = (String) ruleToApply.get( "referenceId" );                
	                String referenceFolderPath= (String) ruleToApply.get( "folderType" );
	                
	                if(referenceFolderPath == null)
	                {
	                	String docType = (String) ruleToApply.get( "exportDocType" );
	                	String exportMethod = (String) ruleToApply.get( "Method" );
	                	if(docType != null && exportMethod != null)
	                	{
	                		referenceFolderPath = "pass For Simulation Folder";
	                	}
	                }
	                    
	               String dataRel = SimulationUtil.getSchemaProperty( context, "relationship_SimulationData" );
	               String referenceRefId =  SlmUtil.getPLMObjectIDfromUUID(context, objectId,referenceId, dataRel, "", true);
	                
	                String tempId = (referenceRefId != null && !"".equals(referenceRefId))?referenceRefId:referenceId;
	                
	                String workspaceVaultId = null;
	                
                if(tempId != null && referenceFolderPath != null )
                {
                	tempId = tempId.endsWith(",")?tempId.substring(0, tempId.length()-1): tempId;
 	                        if ( WorkSpaceVaultUtil.isWorkSpaceVault(context, tempId) || WorkSpaceVaultUtil.isWorkSpaceVault(context, tempId)) //the reference is a workspace vault
	                        {
	                            workspaceVaultId = tempId;
	                            tempId = null;
	                        }
                        }
	         
                //Resolving workspace vault and folder hierarchy information
                if(workspaceVaultId != null)
                {
                		StringList folderParentRefId = (StringList)docCopy.get("FolderIDs");
	                 if(folderParentRefId == null)
	                 {
	               	  continue;
	                 }
 			      
	                 String refParentNodeId = (String) docCopy.get( "CategoryID" );
	                 if(refParentNodeId != null && !"".equals(refParentNodeId))
	                 {
	                	 folderParentRefId.add((String)docCopy.get( "CategoryID" ));
	            	 }
	                if(workspaceVaultId != null)
	                {
		              	boolean isValid = false;
		              	if(folderParentRefId.size() != 0)
		              	{
		              		isValid = folderParentRefId.contains(workspaceVaultId);
		              	}
		                if(!isValid)//compare against the resolved object id
		                {
		              	  DomainObject domObjSub = new DomainObject(workspaceVaultId);
		              	  if(domObjSub.exists(context))
		              	  {
		              		 String tempFolderParentRefId = domObjSub.getInfo(context, "id");
		              		 if(folderParentRefId.contains(tempFolderParentRefId ))
		              		 {
		              			 workspaceVaultId = tempFolderParentRefId;
		              		 }
		              		 else
		              		 {
		              			 continue;
		              		 }
		              	  }
		                 }
	            	}
                }
                
                //Variable to check if export option should be show or not
                boolean isEnabled = false;
                String enabled = (String) ruleToApply.get( "enabled" );
                if ( enabled.equalsIgnoreCase( "TRUE" ) )
                {
                    isEnabled = true;
                }

                boolean doAll = false;
                String allSource = (String) ruleToApply.get( "exportSource" );
                if ( allSource != null && allSource.equalsIgnoreCase( "All" ) )
                {
                    doAll = true;
                }
                boolean matchSource = false;
                String docSource = docCopy.get("CategoryName") != null? (String) docCopy.get( "CategoryName" ) : null;
                String ruleSource =  (String) ruleToApply.get( "exportSource" );
                if ( docSource != null && docSource.equals( ruleSource ) )
                {
                    matchSource = true;
                }
                
                boolean doAllDocs = false;
                String sourceObjectType = (String) ruleToApply.get( "exportDocType" );
                if ( sourceObjectType != null && sourceObjectType.equalsIgnoreCase( "All" ) )
                {
                    doAllDocs = true;
                }
                boolean doAllSubLinks = false;
                if ( contentRel != null && contentRel.equalsIgnoreCase( "All" ) )
                {
                    doAllSubLinks = true;
                }
                boolean doAllInputOutputLinks = false;
                if ( impactRel != null && impactRel.equalsIgnoreCase( "All" ) )
                {
                    doAllInputOutputLinks = true;
                }
                boolean isCAEObject = SimulationUtil.isVpmObject(context, (String)docCopy.get( "DocID" ));
                boolean matchStartsWith = false;
                if (DirectoryServices.arePatternsMatch((String) docCopy.get( "DocTitle" ), sourceDocTitle))
                {
                    matchStartsWith = true;
                }
                boolean foundMcad = false;
                if (  docCopy.get("isKindOFMCADModel")!= null && 
                		((((String)docCopy.get("isKindOFMCADModel")).equalsIgnoreCase("TRUE")) || (((String)docCopy.get("isKindOFMCADDrawing")).equalsIgnoreCase("TRUE"))) )
                {
                	foundMcad = true;
                }
                
                if (  docCopy.get("isKindOFOptParam")!= null && ((String)docCopy.get("isKindOFOptParam")).equalsIgnoreCase("TRUE"))
                {
                	foundMcad = true;
                }

                if ( !foundMcad && ruleToApply.get( "exportMethod" ) != null && ( (String) ruleToApply.get( "exportMethod" ) ).equals( "decExport" ) )
                {
                    continue;
                }
               
                boolean matchExportFlag = false;

                if ( ruleToApply.get( "exportMethod") != null ) {
                    if ( ( ( (String) ruleToApply.get( "exportMethod" ) ).equals( "exporter" ) ) || ( ( (String) ruleToApply.get( "exportMethod" ) ).equals( "decExport" ) ) )
                    matchExportFlag = true;
                }

                String paramName = (String) ruleToApply.get( "parameterName" );
                String oppType = (String)docCopy.get("DocContentRel");
                   
                if ( paramName != null && paramName.length() > 0 && oppType.equalsIgnoreCase( dataRel ))
                {
                	
                    String pRef = "";
                    pRef = ParameterUtil.getParameterValue(context,  objectId, paramName );
                    String docRef = "";
                    if ( pRef != null && !pRef.isEmpty() && docRef.isEmpty() ) {
                    	  docRef = ParameterUtil.getToObjectId( context, objectId, pRef );
                    } 
                    String tempObjectId = (String) docCopy.get("DocID");
                    if ( ((String)ruleToApply.get("enabled")).equalsIgnoreCase( "TRUE" )  && DirectoryServices.arePatternsMatch( tempObjectId, docRef ) )
                    {
                    	addRuleDataForUI( docCopy, ruleToApply, null,  postCommand, dataHandler, command, sourceFileName, validRuleNames, exportResults );
                    }
                }
               
                if ( tempId != null && tempId.length() > 0 && !oppType.equalsIgnoreCase(dataRel) ) //check related doc
                {
                	String refId = "";
                	try
                	{
                		DomainObject refDocobj = new DomainObject(tempId);
                    	refId =  refDocobj.getInfo(context, "id");
                	}
                	catch(Exception ex)
                	{
                		_logger.catching(ex);
                	}
                	
                	if ( ((String)ruleToApply.get("enabled")).equalsIgnoreCase( "TRUE" )  && DirectoryServices.arePatternsMatch( (String) docCopy.get( "DocID" ), refId ) )
                    {
                        addRuleDataForUI( docCopy, ruleToApply, null,  postCommand, dataHandler, command, sourceFileName, sourceFileVersion, validRuleNames, exportResults );
                    }
                    continue;
                }
                else if(workspaceVaultId == null && (tempId == null || tempId.length() == 0)  && (String) docCopy.get( "CategoryName" ) != null && !foundMcad) //Normal Logic for simulation data
                {

                    boolean isCAEDoc = SimulationUtil.isVpmObject(context, (String)docCopy.get( "DocID" ));

                    // this is normal cae type object
                    if ( isEnabled && 
                    		( doAll || ( matchSource ) ) && 
                    		( doAllDocs && !isCAEDoc  || ( (String) docCopy.get( "DocType" ) ).equals( ruleToApply.get( "exportDocType" ) ) || ((String) ruleToApply.get( "exportDocType" )).equals("VPM") && isCAEDoc  || ((String) docCopy.get( "DocType" )).equals("PLMDMTDocument") && isCAEDoc)  && 
                    	( (matchStartsWith ) ||  isCAEDoc  && ( DirectoryServices.arePatternsMatch(((String) docCopy.get( "DocName") ), sourceDocTitle)  || DirectoryServices.arePatternsMatch( ((String) docCopy.get( "externalID" )),sourceDocTitle) ) )  && 
                    	(  doAllSubLinks || ( (String) docCopy.get( "DocContentRel" ) ).equalsIgnoreCase( contentRel )) && 
                    	(  doAllInputOutputLinks || ( (String) docCopy.get( "DocImpactRel" ) ).equalsIgnoreCase( impactRel ) ) ) 
                       	{  
	                        addRuleDataForUI( docCopy, ruleToApply, null,  postCommand, dataHandler, command, sourceFileName, validRuleNames, exportResults );
                    	}
                }
                else if(foundMcad && workspaceVaultId == null && (tempId == null || tempId.length() == 0) && (String) docCopy.get( "CategoryName" ) != null )
                {
                	//Normal Logic for MCAD data
                    if ( isEnabled && 
                    		( doAll || ( matchSource ) ) && 
                    		( doAllDocs || ( (String) docCopy.get( "DocType" ) ).equals( ruleToApply.get( "exportDocType" ) ) )  && 
                    		( matchStartsWith) &&  
                    		(  doAllSubLinks || ( (String) docCopy.get( "DocContentRel" ) ).equalsIgnoreCase( contentRel )) && 
                    		(  doAllInputOutputLinks || ( (String) docCopy.get( "DocImpactRel" ) ).equalsIgnoreCase( impactRel ) ) ) 
                       	{  	
                    		 if (matchExportFlag)
                    		 {
                    			 addRuleDataForUI( docCopy, ruleToApply,null,  postCommand, dataHandler, command, sourceFileName, validRuleNames, exportResults );
                    		 }
                       	}
                }
                else if(workspaceVaultId != null && !foundMcad)
                {             
                	    // Logic for dropped folder
                		if( (isEnabled && doAllDocs && !isCAEObject ||  ( (String) docCopy.get( "DocType" ) ).equals( ruleToApply.get( "exportDocType" ) )) )                      	
                		{      	                  
	                        addRuleDataForUI( docCopy, ruleToApply, null,  postCommand, dataHandler, command, sourceFileName, validRuleNames, exportResults );                 	
                		}
                	 
                }
                }
            }
        }

        for ( ListIterator ruleitr = rules.listIterator(); ruleitr.hasNext(); )
        {
            HashMap ruleMap2 = (HashMap) ruleitr.next();
            String ruleName2 = (String) ruleMap2.get( "name" );
            if ( !validRuleNames.contains( ruleName2 ) )
            {
                //so there was not any results for this one, lets check why
                String warnKey = "smaSimulationCentral.Export.Warning.ruleNotEnabled";
                if ( ( (String) ruleMap2.get( "enabled" ) ).equalsIgnoreCase( "TRUE" ) )
                    warnKey = "smaSimulationCentral.Export.Warning.ruleNotUsed";
                String message = StringUtil.concat(warnKey, ";;;;;;", ruleName2);
                Element warnMsg = new Element( "warningMsg" );
                warnMsg.setText( message );
                if ( warnings != null )
                    warnings.addContent( warnMsg );
            }
        }

        // order the results by the order of the rules
        ListIterator rules2 = rules.listIterator();
        MapList finalFileList = new MapList();
        while( rules2.hasNext()) 
        {
        	String ruleName = (String)((HashMap) rules2.next()).get( "name" );
        	  for ( ListIterator resultsItr = exportResults.listIterator(); resultsItr.hasNext(); )
              {
        		  HashMap tempRes = (HashMap) resultsItr.next();
        		  String resRuleName = (String)tempRes.get( "RuleName" );
        		  if(ruleName.equals(resRuleName))
        		  {
        			  finalFileList.add(tempRes); 
        		  }
              }
        	  
        }
                      
        //adding downloads - final file list
        
        for (ListIterator resultsItr3 = filledRules.listIterator(); resultsItr3.hasNext();) 
        {
        	 HashMap tempRes = (HashMap) resultsItr3.next();
 		     String resRuleName = (String)tempRes.get( "RuleID" );
		     if(ruleNames == null || "".equals(ruleNames) || ruleNames.contains(resRuleName) ) //If valid rule ID
		     {
		    	 tempRes.put("Method", "download" );
		         finalFileList.add(tempRes);
		     }  		       	  
        }         
        return finalFileList;
    }


	
	/**
	 * applies export rules to docMapList and compiles and returns the list of docs to download
	 * if rules don't apply, the returned list will be empty
	 */
	private static MapList  applyExportRules_DOWNLOAD(Context context, List<? extends Map<String,String>> rulesList, 
				MapList docMapList, String currentObjectId, Element warnings, Element errors, Map parameterUploadData) throws Exception {
		_logger.entry(new Object[]{"Inside applyExportRules_DOWNLOAD() for "+currentObjectId});
		_logger.entry(new Object[]{"rulesList:"+rulesList});
		_logger.entry(new Object[]{"docMapList:"+docMapList});

		StringList rulesUsed=new StringList();
		MapList exportDocList= new MapList();

		MapList downloadDocList= new MapList();

		for (Iterator iterator = docMapList.iterator(); iterator.hasNext();) {
			HashMap docData = (HashMap) iterator.next();
			_logger.debug("Current doc for processing is: "+docData.toString());
			
			String testfolderIds = (String)docData.get("CategoryID");
			String testfolderNames = (String)docData.get("CategoryName");


			String DocID = (String) docData.get("DocID");
			String physicalId=(String)docData.get("physicalid");
			String DocTitle = (String) docData.get("DocTitle");
			String DocRel = (String) docData.get("DocContentRel");
			String DocType = (String) docData.get("DocType");
			String DocName = (String) docData.get("DocName");
			String DocImpactRel = (String) docData.get("DocImpactRel");
			String externalId = (String) docData.get("externalID");
			boolean isMCADBODocument = Boolean.parseBoolean((String) docData.get("BOdoc"));
			
			boolean isMCADDocument = false;
			if (Boolean.parseBoolean((String) docData.get("isKindOFMCADModel")) || 
                                Boolean.parseBoolean((String) docData.get("isKindOFMCADDrawing")) ||  Boolean.parseBoolean((String) docData.get("isKindOFOptParam"))){
				isMCADDocument = true;
			}
		   
			StringList folderIds = (StringList) docData.get("FolderIDs");
			
			// Iterating over the rules map 
            for(Map ruleMap: rulesList) { 
				
				_logger.debug("Current rule is: "+ruleMap.toString());
				String exportPathFromRule = (String)ruleMap.get("exportPath");
				String RuleName = (String)ruleMap.get("name");
				String ExportFilePattern = (String) ruleMap.get("sourceDocTitle");
				String ExportFileNamePattern = (String) ruleMap.get("sourceFileName");
				String dataHandler = (String) ruleMap.get("dataHandler");
				String RuleRel = (String)ruleMap.get("contentRel");
				String RuleImpactRel = (String) ruleMap.get("impactRel");
				String ReferenceObjectId = (String) ruleMap.get("referenceId"); // table name exportSource
				String ExportFolderType = (String) ruleMap.get("folderType");
				String exportDocType = (String) ruleMap.get("exportDocType");
				String exportSource = (String) ruleMap.get("exportSource");
				String Method = (String) ruleMap.get("Method");
				String exportMethod = (String) ruleMap.get("exportMethod");
				String parameterName = (String) ruleMap.get("parameterName");
				boolean isEnabled =Boolean.parseBoolean((String)ruleMap.get("enabled")); 
				// Each rule works on its own copy of the document map, so values one rule stores
				// (exportPath, RuleName, FileName) never leak into the map another rule sees; two
				// matching rules yield two separate entries.
				HashMap DocMap = (HashMap) docData.clone(); // create a copy map for any updates to docData
				// Handle BO Data
				if(isMCADBODocument && ExportFilePattern==null && Method==null && ReferenceObjectId==null){
					DocMap.put("exportPath", exportPathFromRule);
					downloadDocList.add(DocMap);
					rulesUsed.add(RuleName);
					continue;
				}

				// When the reference resolves to an object on the to side, that id replaces the
				// rule's reference before the vault and reference checks below.
				String toObjectId = SimulationDataUtil.getToSideObjId(context, currentObjectId, ReferenceObjectId);				

				if (toObjectId!=null && !"".equals(toObjectId)){
					ReferenceObjectId = toObjectId;
				}

				String vaultIdToBeCheckedWithFolderIDs = null;

				// A rule with a document type and a Method but no folder type is given a
				// placeholder folder type, so the workspace vault check below still runs for it.
				if( ExportFolderType==null  && exportDocType!=null && Method!=null){
					ExportFolderType = "pass For Simulation Folder";
				}

				if(ReferenceObjectId!=null && ExportFolderType!=null){

					// A single trailing comma is dropped, e.g. "1234," becomes "1234"; any other
					// separators are kept as they are.
					ReferenceObjectId=ReferenceObjectId.endsWith(",")?ReferenceObjectId.substring(0, ReferenceObjectId.length()-1):ReferenceObjectId;

					// A reference that is a workspace vault is moved into the vault check and
					// cleared, so this rule cannot take the reference-object branch later on.
					if(WorkSpaceVaultUtil.isWorkSpaceVault(context, ReferenceObjectId)){
						vaultIdToBeCheckedWithFolderIDs = ReferenceObjectId;
						ReferenceObjectId = null;
					}
				}

				if(vaultIdToBeCheckedWithFolderIDs != null){
					if(folderIds != null){
						if(testfolderIds != null && !"".equals(testfolderIds)){
							// This adds the category id to the document's own FolderIDs list,
							// which is shared with docData, so the list grows once for every vault
							// rule checked.
							folderIds.add(testfolderIds);								
						}
						if(!folderIds.contains(vaultIdToBeCheckedWithFolderIDs)){
							// Before the rule is dropped, the stored id is swapped for the vault's
							// id as read from the database; the document is skipped only if that
							// id is also missing from its folders.
							DomainObject vault = new DomainObject(vaultIdToBeCheckedWithFolderIDs);
							if(vault.exists(context)){
								vaultIdToBeCheckedWithFolderIDs = vault.getInfo(context, "id");

								if(!folderIds.contains(vaultIdToBeCheckedWithFolderIDs)){
									continue;
								}
							}
						}
					}else{
						// A document with no FolderIDs can never match a vault-scoped rule.
						continue;
					}
				}

				boolean exportSourceChecked=false;
				if(exportSource!=null && exportSource.equalsIgnoreCase("All")){
					exportSourceChecked=true;
				}
				boolean exportSourceMatches = false;
				if(testfolderNames!=null && testfolderNames.equals(exportSource)){
					exportSourceMatches = true;
				}

				boolean exportDocTypeChecked=false;
				if(exportDocType!=null && exportDocType.equalsIgnoreCase("All")){
					exportDocTypeChecked=true;
				}
				boolean contentRelMatches=false;

				if(RuleRel!=null && RuleRel.equalsIgnoreCase("Owned")) {
					RuleRel = SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_OWNED;
				}
				if(RuleRel!=null && RuleRel.equalsIgnoreCase("Referenced")) {
					RuleRel = SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_REFERENCED;
				}
				if(RuleRel!=null && RuleRel.equalsIgnoreCase("All")) {
					contentRelMatches=true;
				}

				boolean impactRelMatches=false;
				if(RuleImpactRel!=null && RuleImpactRel.equalsIgnoreCase("Input")) {
					RuleImpactRel = SimulationConstants.RELATIONSHIP_SIMULATION_INPUT;
				}
				if(RuleImpactRel!=null && RuleImpactRel.equalsIgnoreCase("Output")) {
					RuleImpactRel = SimulationConstants.RELATIONSHIP_SIMULATION_OUTPUT;
				}
				if(RuleImpactRel!=null && RuleImpactRel.equalsIgnoreCase("All")) {
					impactRelMatches=true;
				}

				// Now, begin matching
				String ExportFileNamePattern2 = "";
				try {
					// A title expression that fails to evaluate stops the whole pass: the error is
					// recorded and only the documents collected so far are returned, so later
					// rules and BO downloads are dropped.
					ExportFilePattern = ExpressionUtil.evaluate(context, currentObjectId, ExportFilePattern);
				} catch(IllegalArgumentException e) {
					String errorMsg = StringUtil.concat("smaSimulationCentral.Export.Error.TitleEval", 
							";;;;;;", RuleName, ";;;;;;", e.getMessage(), ": ", ruleMap.get("sourceDocTitle"));
					Element error=new Element("errorMsg");
					error.setText(errorMsg);
					errors.addContent(error);
					return exportDocList;
				}
				boolean isTitleEqual = false;
				if(DirectoryServices.arePatternsMatch(DocTitle,ExportFilePattern)){
					isTitleEqual = true;
				}

				// decExport rules only apply to MCAD documents; exportMethod must not be null
				// here, or this throws.
				if(!isMCADDocument && (exportMethod.equals("decExport"))){
					continue;
				}

				boolean isMCADExport = false;
				if(exportMethod.equals("exporter") || exportMethod.equals("decExport")){
					isMCADExport = true;
				}

				ExportFileNamePattern2 = "";
				try {
					ExportFileNamePattern = ExpressionUtil.evaluate(context, currentObjectId, ExportFileNamePattern);
				} catch(IllegalArgumentException e) {
					String errorMsg = StringUtil.concat("smaSimulationCentral.Export.Error.FileNameEval", 
							";;;;;;", RuleName, ";;;;;;", e.getMessage(), ": ", ruleMap.get("sourceFileName"));
					Element error=new Element("errorMsg");
					error.setText(errorMsg);
					errors.addContent(error);
					_logger.debug(errorMsg);
					return exportDocList;
				}

				// Parameter rules only apply to documents on the simulation data relationship, so
				// DocRel must not be null.
				if (parameterName != null && !parameterName.isEmpty()) {
					// handled only for documents connected through the simulation data relationship
					if (DocRel.equals(RELATIONSHIP_SIMULATION_DATA)) {
						String parameterSchemaType = "";
						String parameterCurValue = "";
						if (parameterUploadData != null && parameterUploadData.containsKey(parameterName)) {
							// entry format: fields separated by '|', index 1 is the value, index 2 the object id
							String[] data = ((String)parameterUploadData.get(parameterName)).split("\\|");
							parameterSchemaType = data[2];
							parameterCurValue = data[1];
						}

						// Uploaded data takes priority; the stored parameter value is read only
						// when the upload gives no value.
						if (parameterCurValue.isEmpty()) {
							parameterCurValue = ParameterUtil.getParameterValue(context, currentObjectId, parameterName);
						}
						if (parameterCurValue != null && !parameterCurValue.equalsIgnoreCase("") && parameterSchemaType.isEmpty()) {
							parameterSchemaType = SimulationDataUtil.getToSideObjId(context, currentObjectId, parameterCurValue);
						}
						String compareValue = "";
						// Upload data is matched by physical id, while without it the document's
						// DocID is used.
						if(parameterUploadData != null) {
							compareValue = physicalId;
						} else {
							compareValue = DocID;
						}

						if(isEnabled && DirectoryServices.arePatternsMatch(compareValue, parameterSchemaType)) {
							addRuleData_DOWNLOAD(context, currentObjectId, DocMap, ruleMap, dataHandler, ExportFileNamePattern, rulesUsed, exportDocList);
						}
					}
				}

				// A reference-object rule matches only the document whose id equals the referenced
				// object's id; if that id cannot be read, it becomes empty and the rule matches
				// nothing here.
				if(ReferenceObjectId!=null && !ReferenceObjectId.isEmpty() && !DocRel.equals(RELATIONSHIP_SIMULATION_DATA)){

					String PCTypeOfRefObj = "";
					String refObjectId = "";
					try{
						DomainObject refObj = new DomainObject(ReferenceObjectId);
						refObjectId=refObj.getInfo(context, "id");

					}catch(Exception e){
						_logger.catching(e);
						refObjectId = "";
					}

					if(isEnabled && DirectoryServices.arePatternsMatch(DocID,refObjectId)){
						addRuleData_DOWNLOAD(context, currentObjectId, DocMap, ruleMap, dataHandler,
								ExportFileNamePattern, rulesUsed, exportDocList);								
					}

				}else if(vaultIdToBeCheckedWithFolderIDs==null && (ReferenceObjectId==null ||ReferenceObjectId.isEmpty()) && testfolderNames!=null && !isMCADDocument){
					boolean isVpmObject = SimulationUtil.isVpmObject(context, DocID);
					// VPM objects can also match by type when the rule type is "VPM" or the
					// document is a PLMDMT document, and by name or external id when the title
					// does not match. "All" document types leave VPM objects out.
					if(isEnabled &&
							(exportSourceChecked||exportSourceMatches) &&
							((exportDocTypeChecked && !isVpmObject)||DocType.equals(exportDocType)||
								(exportDocType.equals("VPM") && isVpmObject) ||
								(DocType.equals(TYPE_PLMDMT_DOCUMENT) && isVpmObject)) && 
							(isTitleEqual||
									(isVpmObject && 
											(DirectoryServices.arePatternsMatch(DocName,ExportFilePattern)||DirectoryServices.arePatternsMatch(externalId,ExportFilePattern)))) && 
									(contentRelMatches||DocRel.equalsIgnoreCase(RuleRel)) && 
									(impactRelMatches||DocImpactRel.equalsIgnoreCase(RuleImpactRel))){
						addRuleData_DOWNLOAD(context, currentObjectId, DocMap, ruleMap, dataHandler,
								ExportFileNamePattern, rulesUsed, exportDocList);
					}
				}else if(isMCADDocument && vaultIdToBeCheckedWithFolderIDs==null && (ReferenceObjectId==null ||ReferenceObjectId.isEmpty()) && testfolderNames!=null){
					if(isEnabled &&
							(exportSourceChecked||exportSourceMatches) &&
							(exportDocTypeChecked||DocType.equals(exportDocType))&& 
							isTitleEqual&& 
									(contentRelMatches||DocRel.equalsIgnoreCase(RuleRel)) && 
									(impactRelMatches||DocImpactRel.equalsIgnoreCase(RuleImpactRel)) && isMCADExport==true){
						addRuleData_DOWNLOAD(context, currentObjectId, DocMap, ruleMap, dataHandler,
								ExportFileNamePattern, rulesUsed, exportDocList);
					}

				}else if(vaultIdToBeCheckedWithFolderIDs!=null && !isMCADDocument){
					// As written, a matching document type adds the rule even when the rule is
					// disabled.
					if((isEnabled && exportDocTypeChecked && !SimulationUtil.isVpmObject(context, DocID)) || DocType.equals(exportDocType)) {
						 addRuleData_DOWNLOAD(context, currentObjectId, DocMap, ruleMap, dataHandler,
								ExportFileNamePattern, rulesUsed, exportDocList);
					}
				}
			}// rule loop
		}
		// set a warning for each rule that was not applied
		for (Map ruleMap : rulesList) {
			String ruleName = (String)ruleMap.get("name");
			if(!rulesUsed.contains(ruleName)){
				String key =  "smaSimulationCentral.Export.Warning.ruleNotEnabled";
				if(((String)ruleMap.get("enabled")).equalsIgnoreCase("TRUE")){
					key = "smaSimulationCentral.Export.Warning.ruleNotUsed";
				}
				String ruleNotUsed = StringUtil.concat(key, 
						";;;;;;", ruleName);
				Element warning=new Element("warningMsg");
				warning.setText(ruleNotUsed);
				warnings.addContent(warning);			
			}
		}
		// The output is grouped in the order the rules are listed; documents whose RuleName
		// matches no listed rule name are left out.
		MapList sortedexportDocList = new MapList();
		for (Map ruleMap : rulesList) {
			String ruleName = (String)ruleMap.get("name");
			for (Iterator iterator = exportDocList.iterator(); iterator.hasNext();) {
				Map docData = (Map) iterator.next();
				String RuleforDoc = (String) docData.get("RuleName");
				if(ruleName.equals(RuleforDoc)){
					sortedexportDocList.add(docData);
				}
			}
			
		}
		
		// BO downloads are marked with method "download" and placed after all rule-matched
		// documents.
		downloadDocList.forEach(item->{
			Map envmap=(Map) item;
			envmap.put("exportMethod", "download");
			sortedexportDocList.add(item);
		});

		return sortedexportDocList;
		
	}// end of applyExportRules_DOWNLOAD

	@Deprecated
	private static void addRuleDataForUI(HashMap DocMap, HashMap rule,String preProcess, String postProcess, String dataHandler, String commandLine, String fileName,
			StringList rulesUsed, MapList exportDocList){
		
		addRuleDataForUI(DocMap, rule, preProcess, postProcess, dataHandler, commandLine, fileName, "", rulesUsed, exportDocList);
		
	}
	
	@Deprecated
	private static void addRuleDataForUI(HashMap DocMap, HashMap rule,String preProcess, String postProcess, String dataHandler, String commandLine, String fileName, String FileVersion,
			StringList rulesUsed, MapList exportDocList){
		if(fileName == null) fileName = "*";
		// A non-empty file version adds the rule without any file name check; otherwise one of
		// DocFiles must match the pattern, which defaults to "*".
		if(!(FileVersion == null || FileVersion.equals("")) || filesMatch((List)DocMap.get("DocFiles"), fileName)) {
			DocMap.put("Method",rule.get("exportMethod"));
			DocMap.put("exportPath", rule.get("exportPath"));				
			DocMap.put("RuleName",rule.get("name"));
			if(preProcess != null)
				DocMap.put("preProcessCmd", preProcess);
			if(postProcess!= null)
				DocMap.put("postProcessCmd", postProcess);
			if(dataHandler!=null){
				DocMap.put("dataHandler",dataHandler);
				if(commandLine !=null){
				 DocMap.put("CommandLine", commandLine);	
				}
				DocMap.put("values", rule.get("values"));
				DocMap.put("optionIds", rule.get("optionIds"));
			}
			DocMap.put("FileName", fileName);
			    String sourceFileVersion=(String)rule.get("sourceFileVersion");
			if(sourceFileVersion!=null & !"".equals(sourceFileVersion)){
				
			 DocMap.put("FileVersion", sourceFileVersion);	
			}
			exportDocList.add(DocMap);
			rulesUsed.add((String)rule.get("name"));
			return;
		}
	}
	
	/**
	 * Adds DocMap to exportDocList and marks the rule as used when the evaluated source file
	 * version is non-empty or any file matches; otherwise it does nothing.
	 */
	private static void addRuleData_DOWNLOAD(Context context, String MainObjectid , HashMap DocMap, Map<String, String> rule,String dataHandler, String fileName, 
			StringList rulesUsed, MapList exportDocList) throws IllegalArgumentException, FrameworkException, Exception{
		if(fileName == null) fileName = "*";
		String sourceFileVersion=(String)rule.get("sourceFileVersion");
		 // The evaluated version only decides whether the rule applies; the stored FileVersion
		 // below is the raw, unevaluated rule value.
		 String finalSourceFileVersion=ExpressionUtil.evaluate(context,MainObjectid, sourceFileVersion);
		if(!(finalSourceFileVersion == null || finalSourceFileVersion.equals("")) || filesMatch((List)DocMap.get("DocFiles"), fileName)) {
			DocMap.put("exportMethod",rule.get("exportMethod"));
			DocMap.put("exportPath", rule.get("exportPath"));				
			DocMap.put("RuleName",rule.get("name"));
			if(dataHandler!=null){
				DocMap.put("dataHandler",dataHandler);
				DocMap.put("CommandLineForConnector",rule.get("CommandLineForConnector"));
			}
			DocMap.put("FileName", fileName);
			    String sourceFileVersion_1=(String)rule.get("sourceFileVersion");
			// The non-short-circuit & still avoids a null dereference, because "".equals(null) is
			// false.
			if(sourceFileVersion_1!=null & !"".equals(sourceFileVersion_1)){
			 DocMap.put("FileVersion", sourceFileVersion_1);	
			}
			exportDocList.add(DocMap);
			rulesUsed.add((String)rule.get("name"));
			return;
		}
	}
	
	/**
	 * Returns false for a null list, and for an empty list, since there is nothing to compare.
	 */
	private static boolean filesMatch(List files, String rulePattern) {
		if(files == null) return false;
		for(String file : (List<String>) files) {
			if(DirectoryServices.arePatternsMatch(file, rulePattern))
				return true;
		}
		return false;
	}

	private static MapList applyDeleteRules(Context context, MapList rulesList, MapList simulationDocMapList, 
			String currentObjectId, Element warnings, Element errors) throws Exception{

		String simulationContentOwnedRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Owned");
		String simulationContentRefRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
        String simulationIpRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");
        String simulationOpRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput");
		StringList rulesUsed = new StringList();
		MapList filesToDelete= new MapList();

		for(ListIterator itrDocs = simulationDocMapList.listIterator(); itrDocs.hasNext();) {
			HashMap docData = (HashMap)itrDocs.next();
			for(ListIterator itrRules = rulesList.listIterator(); itrRules.hasNext();) {
				HashMap rule= (HashMap)itrRules.next();
				String ExportFileIfPattern = "";
				try {
					// A failed title evaluation stops the whole delete pass and returns the
					// documents collected so far.
					ExportFileIfPattern = ExpressionUtil.evaluate(context, currentObjectId, (String) rule.get("sourceDocTitle"));
				} catch(IllegalArgumentException e) {
					if(errors != null) {
						String rname = (String) rule.get("name");
						String errorMsg = StringUtil.concat("smaSimulationCentral.Export.Error.TitleEval", 
								";;;;;;", rname, ";;;;;;", e.getMessage(), ": ", rule.get("sourceDocTitle"));
						Element error=new Element("errorMsg");
						error.setText(errorMsg);
						errors.addContent(error);
					}
					return filesToDelete;
				}
				String folderType = SimulationUtil.getSchemaProperty(context, "type_SimulationFolder");
				String contentRel = (String) rule.get("contentRel");
				String impactType = (String) rule.get("impactRel");
				String docType = (String) docData.get("DocContentRel");
				// Folders map "Owned" to the sub-folder relationship, while other documents map it
				// to the content-owned relationship, so the same rule tests a different
				// relationship for each.
				if (((String)docData.get("DocType")).equalsIgnoreCase(folderType)) {
					if (contentRel.equalsIgnoreCase("Owned")) contentRel = RELATIONSHIP_SIMULATION_SUB_FOLDER;
					else if (contentRel.equalsIgnoreCase("Referenced")) contentRel = RELATIONSHIP_SIMULATION_CONTENT_REFERENCED;
	                if (impactType.equalsIgnoreCase("both")) impactType = "Input/Output";
				} else {
					if (contentRel.equalsIgnoreCase("Owned")) contentRel = simulationContentOwnedRel;
					if (contentRel.equalsIgnoreCase("Referenced")) contentRel = simulationContentRefRel;
					if (impactType.equalsIgnoreCase("Input")) impactType = simulationIpRel;
					if (impactType.equalsIgnoreCase("Output")) impactType = simulationOpRel;
				}
				String rimpact = (String) docData.get("DocImpactRel");
				// An empty impact relationship counts as "None", so a rule with a non-"All" impact
				// matches it only by that name.
				if (rimpact.equals("") || rimpact.length() == 0) rimpact = "None";

				if(((String)rule.get("enabled")).equalsIgnoreCase("TRUE")
						&&(((String)rule.get("deleteSource")).equalsIgnoreCase("All") || 
								((String)docData.get("CategoryName")).equals(rule.get("deleteSource")))
						&& DirectoryServices.arePatternsMatch((String)docData.get("DocTitle"), ExportFileIfPattern)
						&& (((String)rule.get("deleteDocType")).equalsIgnoreCase("All")
								||((String)docData.get("DocType")).equals(rule.get("deleteDocType")))
								&& (contentRel.equalsIgnoreCase("All")||docType.equalsIgnoreCase(contentRel))
								&& (impactType.equalsIgnoreCase("All")||rimpact.equalsIgnoreCase(impactType))
						){
					// This puts RuleName into the shared docData map, so a later matching rule
					// overwrites it; a map already in the list is not added again.
					docData.put("RuleName", rule.get("name"));	
					if(!filesToDelete.contains(docData)){
						filesToDelete.add(docData);	
					}					
					rulesUsed.add((String)rule.get("name"));

					// for a simulation folder, also collect its contents
					String last= (String) docData.get("DocID");
					DomainObject docObj = new DomainObject(last);
					if (docObj.isKindOf(context, SimulationConstants.TYPE_SIMULATION_FOLDER)) {					

						String relationship = new String(SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_OWNED + ","
								+ SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_REFERENCED + ","
								+ SimulationConstants.RELATIONSHIP_SIMULATION_SUB_FOLDER);

						StringList selects = new StringList(3);
						selects.add("name");
						selects.add("revision");
						selects.add("id");
						MapList doMapList = new MapList();
						// Follows all three relationships to every depth from the folder and adds
						// each related object that also appears in the input list; objects not in
						// that list are ignored.
						doMapList = docObj.getRelatedObjects(context, relationship, "*", false, true, (short)0, selects, (StringList) null,
								(String)null, (String)null, 0, null, null, null); 


						docObj.clear();
						for (Iterator itr = doMapList.iterator(); itr.hasNext();) {
							Map objectData = (Map) itr.next();
							String id = (String) objectData.get("id");
							HashMap SimulationMap = new HashMap();
							SimulationMap = getContentDetails(simulationDocMapList, id);
							if(!SimulationMap.isEmpty()){
								SimulationMap.put("RuleName", rule.get("name"));
								if(!filesToDelete.contains(SimulationMap)){
									filesToDelete.add(SimulationMap);	
								}								
							}
						}
						doMapList.clear();
					}

				}




			}// for loop ( itrRules )
		}// for loop ( itrDocs )

		for(ListIterator itrRules = rulesList.listIterator(); itrRules.hasNext();) {
			HashMap map = (HashMap)itrRules.next();
			String ruleNameFromList = (String)map.get("name");
			if(!rulesUsed.contains(ruleNameFromList)){
				String key = "smaSimulationCentral.Delete.Warning.ruleNotEnabled";
				if(((String)map.get("enabled")).equalsIgnoreCase("TRUE")){
					key = "smaSimulationCentral.Delete.Warning.ruleNotUsed";
				}
				String ruleNotUsedOrEnabled = StringUtil.concat(key, 
						";;;;;;", ruleNameFromList);
				Element warning=new Element("warning");
				warning.setText(ruleNotUsedOrEnabled);
				if(warnings != null) {
					warnings.addContent(warning);
				}
			}
		}
		return filesToDelete;
	}

	/**
	 * Returns the first entry whose DocID equals id, or a new empty map if there is none; the map
	 * returned is the stored entry itself, not a copy.
	 */
	private static HashMap getContentDetails(MapList contentMapList, String id){
		
		HashMap SimulationMap = new HashMap();
		for (Iterator itrFiles = contentMapList.iterator(); itrFiles.hasNext();) {
			HashMap tempMap = (HashMap) itrFiles.next();
			if(id.equals((String) tempMap.get("DocID"))){
				SimulationMap = tempMap;
				break;
			}
		}
		return SimulationMap;
	}
	
	/**
	 * Joins pathList and the file name with '/', e.g. ["a","b"] plus "f.txt" gives "a/b/f.txt";
	 * pathList must not be null.
	 */
	private static String getImportFileRelativePath(Map exportedDocData) {
		StringBuilder sb = new StringBuilder();
		List<String> subPaths = (List) exportedDocData.get("pathList");
		for(Object path : subPaths) {
			sb.append(path).append('/');
		}
		sb.append(exportedDocData.get("FileName"));
		return sb.toString();
	}

	private static void applyImportRules(Context context, String currentObjectimportNode, MapList rulesList,
			MapList simulationDocMapList, MapList updatedfileNameActualList, boolean isUpdateFlow, 
			Element warnings, Element errors) throws Exception {
		applyImportRules(context, currentObjectimportNode, rulesList, simulationDocMapList, updatedfileNameActualList, isUpdateFlow, warnings, errors, null);
	}


	/**
	 * Applies the import rules to the import files: each file is matched to an existing document,
	 * or gets a placeholder or a newly created document.
	 *
	 * @param context The context of the user invoking this function.
	 * @param simulationId The id of current activity
	 * @param lstRules MapList of import rules to be processed.
	 * @param newDocuments MapList of the known documents; newly created documents are added to it.
	 * @param lstImportFiles MapList of import files to be processed.
	 * @param createpFlag Indicates whether placeholder documents are to be created when no document exists.
	 * @param listWarningMsg list of warning messages to be returned to the client.
	 * @param listErrorMsg list of error messages to be returned to the client.
	 * @param inputMap parameter values given by the caller, keyed by parameter name.
	 * @throws Exception if the operation fails.
	 */
	private static void applyImportRules(Context context, String simulationId, MapList lstRules, MapList newDocuments, MapList lstImportFiles, boolean createpFlag,
			Element listWarningMsg, Element listErrorMsg, Map<String, String> inputMap) throws Exception {
		// Runs every import file through the rules in list order. The first enabled rule that
		// claims a file wins, and later rules never see it. Documents created here are appended to
		// newDocuments, so later files can match them.
		_logger.entry();

		HashMap rule = null;
		ListIterator importFilesIterator = lstImportFiles.listIterator();
		StringList ruleUsedList = new StringList();
		StringList errorMsgPostedRulesReference = new StringList();
		StringList errorMsgPostedRulesCommentEval = new StringList();
		
		// Collects the impact value of each document created in this call. They are all applied
		// together after the file loop.
		HashMap newDocsImpactRelMap = new HashMap(); //Map to hold relationship between newly created docs and their ImpactRel


		String refTitleRelId = SimulationUtil.getSchemaProperty(context, "relationship_SimulationData");
		String attGrp = SimulationUtil.getSchemaProperty(context, "type_SimulationAttributeGroup");
		
		// A companion simulation whose only rule has a reference id is handed off whole and
		// returns at once. That path skips the impact update and the unused-rule warnings at the
		// end.
		if(checkIfCompanionSimulation(context, simulationId)) {
			_logger.debug("Processing following rules defined on Simulation: "+lstRules.toString());
			if (lstRules.size() == 1) {
				String refId = (String) ((HashMap) lstRules.get(0)).get("referenceId");
				if(refId != null && refId.trim().length() > 0) {
					processCompanionReferencedRules(context, simulationId, lstRules, newDocuments, lstImportFiles);
					return;
				}
			}
		}

		// Cached information of referenced objects, keyed by reference id
		HashMap typeToTitleMap = new HashMap();
		// Cached results of evaluated expressions, keyed by the raw expression
		HashMap rulesArgsMap = new HashMap();

		String simulationFolderKindof = SlmUtil.getKindOfString(SimulationUtil.getSchemaProperty(context, "type_SimulationFolder"));
		String projVaultKindof 		= SlmUtil.getKindOfString(SimulationUtil.getSchemaProperty(context, "type_ProjectVault"));
		String simulationFoldersKindof  = SlmUtil.getKindOfString(SimulationUtil.getSchemaProperty(context, "type_SimulationFolders"));
		ParameterDataAdapter pda = ParameterUtil.getParameterData(context, simulationId);

		// Iterate through the import files
		while (importFilesIterator.hasNext()) {
			boolean bFileRemoved = false;
			HashMap importFile = (HashMap) importFilesIterator.next();
			_logger.debug(importFile.toString());


			String fileModified = (String) importFile.get("isModified");
			String fileName = (String) importFile.get("FileName");

			// A file with an invalid extension gets one warning and is not matched. It stays in
			// lstImportFiles unchanged.
			if(!isfileExtensionValid(context, fileName)){
				Element elemDoc = new Element("warningMsg");
				String strMessage = SimulationUtil.getI18NString(context, "smaSimulationCentral.Import.Warning.FileExtensionInvalid", context.getSession().getLanguage());
				strMessage = strMessage+" "+fileName;
				elemDoc.setText(strMessage);
				listWarningMsg.addContent(elemDoc);
				_logger.warn(strMessage);
				continue;
			}

			// Only files not yet claimed are matched. Every file map must hold a "processed"
			// value, or this throws.
			if ((((String)importFile.get("processed")).equalsIgnoreCase("false"))){
				// Iterate through the import rules
				ListIterator rulesIterator = lstRules.listIterator();
				while (rulesIterator.hasNext()) {
					rule = (HashMap) rulesIterator.next();

					_logger.debug("Current rule under consideration: " + rule.toString());

					String paramName = (String)rule.get("parameterName");
					// A rule naming a parameter only applies to files at the import root, with an
					// empty pathList.
					boolean paramReferenceMatch = paramName != null ? true : false;
					
					// Works on a copy, because the category step may drop the first folder. The
					// file's own pathList stays intact for the next rule.
					StringList folderNamesptr = new StringList((StringList)importFile.get("pathList"));
					
					boolean importRuleFolderMatch = true;
					if (paramReferenceMatch) {  //parameter
						importRuleFolderMatch = folderNamesptr.isEmpty();
					}

					if (!importRuleFolderMatch)
						continue;

					// check for referenced folder && unpack if necessary
					String referenceId = (String)rule.get("referenceId");

					String referencedId = "";
					String refFolderId = null;
					if (referenceId != null && referenceId.length() != 0) {
						Map<String, String> refData = (Map<String, String>)typeToTitleMap.get(referenceId);
						String refKindof = "";
						String refVaultKindof = "";
						String refFolderKindof = "";
						String refTitle;
						if (refData != null) {
							refTitle = refData.get("name");
							refFolderKindof = refData.get(simulationFolderKindof);
							refVaultKindof=  refData.get(projVaultKindof);
							refKindof = refData.get(simulationFoldersKindof);
						} else {
							// The reference is first resolved as a UUID through the
							// simulation-data relationship. Otherwise it is used as an object id,
							// and the rule is skipped if no such object exists.
							referencedId = SlmUtil.getPLMObjectIDfromUUID(context, simulationId, referenceId, refTitleRelId, "*", true);
							if (referencedId == null || referencedId.equals("")) {
								BusinessObject refBO = new BusinessObject(referenceId);
								if (!refBO.exists(context)) {
									continue;
								}
								referencedId = refBO.getObjectId(context);
							}
							DomainObject refDO = new DomainObject(referencedId);
							StringList refSelects = new StringList();
							refSelects.add("name");
							refSelects.add("id");
							String simFolderType = SimulationUtil.getSchemaProperty(context, "type_SimulationFolder");
							refSelects.add(SlmUtil.getKindOfString(simFolderType));
							String projVaultType = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");
							refSelects.add(SlmUtil.getKindOfString(projVaultType));
							String simulationFoldersType = SimulationUtil.getSchemaProperty(context, "type_SimulationFolders");
							refSelects.add(SlmUtil.getKindOfString(simulationFoldersType));
							Map refMap = refDO.getInfo(context, refSelects);
							typeToTitleMap.put(referenceId, refMap);
							refTitle = (String) refMap.get("name");
							refFolderKindof = (String) refMap.get(simulationFolderKindof);
							refVaultKindof =(String) refMap.get(projVaultKindof);
							refKindof = (String) refMap.get(simulationFoldersKindof);
						}

						// A reference to a folder, folders object or project vault acts as a
						// folder rule. The reference id is cleared, and the file's first path
						// element must equal the folder's name.
						if (Boolean.parseBoolean(refFolderKindof) || Boolean.parseBoolean(refKindof) || Boolean.parseBoolean(refVaultKindof)) {
							refFolderId = referencedId;

							referenceId = null;
							List pathList = (List) importFile.get("pathList");
							if (pathList.size() == 0 || !((String)pathList.get(0)).equals(refTitle)) {
								continue;
							}
						}
					}

					String importer = (String)rule.get("Method");
					if ((importer != null) && importer.equals("importer")) {
					}
					String docOwner = null;
					String comment = (String)rule.get("docDescription");
					if (comment == null) {
						comment = SimulationUtil.getI18NString(context, "smaSimulationCentral.ImportService.DefaultComment");
					}
					int filePatternMatch = 0;
					int rulePatternMatch = 0;
					String pattern = "";
					try {
						pattern = (String)(String)rule.get("sourceFileName");
					} catch (Exception e) {
						pattern = "*";	
					}
					if (pattern==null || "".equals(pattern)) 
						pattern ="*";
					// Drops blanks around commas, so "a.txt , b.txt" becomes "a.txt,b.txt" before
					// matching.
					pattern = pattern.replaceAll(",   |,  |, |   ,|  ,| ,", ",");
					String title = (String)rule.get("titleUserDefined");
					
					String evalPatternFileName="";
					// If the comment can't be evaluated, the rule still applies with the default
					// comment. One warning is posted per rule.
					try{
						if (((String)rulesArgsMap.get(comment)) != null) {
							comment = (String)rulesArgsMap.get(comment);	
						} else {
							String backupPattern = comment;
							comment = ExpressionUtil.evaluate(context, simulationId, comment);
							rulesArgsMap.put(backupPattern, comment);
						}

					} catch (IllegalArgumentException e) {
						String stRule = (String)rule.get("name");
						if (!errorMsgPostedRulesCommentEval.contains(stRule)) {
							errorMsgPostedRulesCommentEval.add(stRule);
							String strMessage = StringUtil.concat("smaSimulationCentral.Import.Error.CommentEval", ";;;;;;", stRule, ";;;;;;", e.getMessage(), ": ", comment);
							Element elemDoc = new Element("warningMsg");
							elemDoc.setText(strMessage);
							listWarningMsg.addContent(elemDoc);
						}
						comment = SimulationUtil.getI18NString(context, "smaSimulationCentral.ImportService.DefaultComment");
					}

					// If the file pattern can't be evaluated, the rule is skipped. The error is
					// posted once per rule name.
					try{
						if (((String)rulesArgsMap.get(pattern)) != null) {
							evalPatternFileName = (String)rulesArgsMap.get(pattern);	
						} else {
							String backupPattern = pattern;
							evalPatternFileName = ExpressionUtil.evaluate(context, simulationId, pattern);
							rulesArgsMap.put(backupPattern, evalPatternFileName);
						}
						pattern = evalPatternFileName;
					} catch (IllegalArgumentException e) {
						String stRule = (String)rule.get("name");
						if (!errorMsgPostedRulesReference.contains(stRule)) {
							errorMsgPostedRulesReference.add(stRule);
							String strMessage = StringUtil.concat("smaSimulationCentral.Import.Error.TitleEval", ";;;;;;", stRule, ";;;;;;", e.getMessage(), ": ", rule.get("sourceFileName"));
							Element elemDoc = new Element("errorMsg");
							elemDoc.setText(strMessage);
							listErrorMsg.addContent(elemDoc);
						}
						continue;
					}
					
					// Title and pattern errors share one posted-rules list. A rule that already
					// failed on one does not report the other.
					try{
						if (((String)rulesArgsMap.get(title)) != null) {
							title = (String)rulesArgsMap.get(title);	
						} else {
							String backupTitle = title;
							title = ExpressionUtil.evaluate(context, simulationId, title);
							rulesArgsMap.put(backupTitle, title);
						}
					} catch (IllegalArgumentException e) {
						String stRule = (String)rule.get("name");
						if (!errorMsgPostedRulesReference.contains(stRule)) {
							errorMsgPostedRulesReference.add(stRule);
							String strMessage = StringUtil.concat("smaSimulationCentral.Import.Error.UserTitleEval", ";;;;;;", stRule, ";;;;;;", e.getMessage(), ": ", rule.get("titleUserDefined"));
							Element elemDoc = new Element("errorMsg");
							elemDoc.setText(strMessage);
							listErrorMsg.addContent(elemDoc);
						}
						continue;
					}

					String compamd = (String)rule.get("preProcessCmd");
					String preprocessCmd = "";
					// A null command is cached under a null key. A later null command therefore
					// reuses that result.
					try{
						if (((String)rulesArgsMap.get(compamd)) != null) {
							preprocessCmd = (String)rulesArgsMap.get(compamd);	
						} else {
							preprocessCmd = ExpressionUtil.evaluate(context, simulationId, compamd);
							rulesArgsMap.put(compamd, preprocessCmd);
						}    
					} catch (IllegalArgumentException e) {
						// Skip this rule if the preprocessing command cannot be evaluated.
						if (listErrorMsg != null) {
							String stRule = (String)rule.get("name");
							if (!errorMsgPostedRulesReference.contains(stRule)) {
								errorMsgPostedRulesReference.add(stRule);
								String strMessage =  StringUtil.concat("smaSimulationCentral.Import.Error.PreCommandEval", ";;;;;;", stRule, ";;;;;;", e.getMessage(), ": ", rule.get("preProcessCmd"));
								Element elemDoc = new Element("errorMsg");
								elemDoc.setText(strMessage);
								listErrorMsg.addContent(elemDoc);
							}
						}
						continue;
					}

					boolean docExists = false;
					// The enabled flag must be present. Only an enabled rule whose evaluated
					// pattern matches the file's relative path counts as used.
					if (((String)rule.get("enabled")).equalsIgnoreCase("TRUE") && DirectoryServices.arePatternsMatch(getImportFileRelativePath(importFile), DirectoryServices.replacePathSeparators(pattern))) {
						ruleUsedList.add((String)rule.get("name"));
						ListIterator docIter = newDocuments.listIterator();

						String sUserCatName = (String)rule.get("importCategory");
						if(sUserCatName == null) sUserCatName = "";
						String categoryName = "";
						// The first folder of the path names the category. It is removed so only
						// the remaining folders are compared with the document's folders.
						if (sUserCatName.equals("Included in Source Path")) {
							try {
								if (folderNamesptr.size() > 0) {
									categoryName = (String) folderNamesptr.get(0);
									folderNamesptr.remove(0);
								}
							} catch (ClassCastException cce) {
							}
						}
						String ToId = null;
						String ToObject = null;
						ParameterAdapter pa = null;
						// A value given in inputMap for the parameter wins. Otherwise the
						// parameter's stored value is turned into an object id. An unknown
						// parameter skips the rule with an error posted once.
						if (paramName != null && paramName.length() > 0) {
							if (inputMap != null) {
								ToId = inputMap.get(paramName);
							}
							if ((null == ToId) || (ToId.isEmpty())) {
								pa = pda.getParameterByName(paramName);

								if (pa == null) {
									if (listErrorMsg != null) {
										String stRule = (String)rule.get("name");
										if (!errorMsgPostedRulesReference.contains(stRule)) {
											errorMsgPostedRulesReference.add(stRule);

											String strMessage = SimulationUtil.getI18NString(context, "smaSimulationCentral.Import.Error.ObjectParameterNotFound",
													"P1", paramName, "P2", stRule);
											Element elemDoc = new Element("errorMsg");
											elemDoc.setText(strMessage);
											listErrorMsg.addContent(elemDoc);
										}
									}
									continue;
								}
								ToObject = pa.getValue();
							}
						}
						if (ToObject != null && !"".equals(ToObject)) {
							ToId = ParameterUtil.getToObjectId(context, simulationId, ToObject);
						}
						// True when the rule points at one explicit target object. Documents are
						// then matched by DocID or physical id.
						boolean targetDocIsSame = ToId != null && !"".equals(ToId);

						while (docIter.hasNext()) {
							HashMap doc = (HashMap)docIter.next();
							// Match state is reset for every candidate document.
							filePatternMatch = 0;
							String docId = null;
							boolean pathSuccess = false;
							boolean sameRef = false;
							boolean sameToIdId = false;
							if (referenceId != null && referenceId.length() > 0) {
								docId = (String)((Map)typeToTitleMap.get(referenceId)).get("id");
								sameRef = DirectoryServices.arePatternsMatch((String)doc.get("DocID"), docId);
							}
							String tempDocId = (String)doc.get("DocID");

							boolean idMatch = false;
							if (targetDocIsSame) {
								String docPhysicalId = (String)doc.get("physicalid");
								if (tempDocId.equals(ToId)) {  
									sameToIdId = true;
								} else if (docPhysicalId.equals(ToId)) {
									sameToIdId = true;
								} else {
									sameToIdId = false;
								}
							}
							if (sameToIdId) {
								filePatternMatch = 1;
								idMatch = true;
							}
							if (sameRef) {
								filePatternMatch = 1;
								idMatch = true;
							}
							// A title matches on DocTitle. For the plain document type it can also
							// match on DocName.
							if (title != null && !"".equalsIgnoreCase(title)) {
								if (doc.get("DocTitle").equals(title)) {
									idMatch = true;
								} else {
									if (doc.get("DocType").equals(TYPE_PLMDMT_DOCUMENT)) {
										if (doc.get("DocName").equals(title))
											idMatch = true;
									}
								}
							}
							boolean sameCatName = false;
							if (categoryName.equals((String)doc.get("CategoryName")))
								sameCatName = true;
							// A document is only considered when its category matches the rule's
							// category or the path category, or it is the explicit target.
							// Otherwise the next document is tried.
							if (((doc.get("CategoryName") != null) &&
									(((String)doc.get("CategoryName")).equals((String)rule.get("importCategory")))) ||
									sameCatName || sameToIdId) {
								// Without a reference, the file name is matched against the title
								// or the document's files when the title follows the file name or
								// a reference folder is used. Otherwise the rule title must equal
								// DocTitle.
								if ((filePatternMatch == 0) && ((referenceId == null) || referenceId.length() == 0)) {
									if ((((String)rule.get("titleSpecification") != null) && ((String)rule.get("titleSpecification")).equalsIgnoreCase("titleEqualsFileName")) || (refFolderId != null)) {
										if (((String)doc.get("DocTitle")).equals(importFile.get("FileName"))) {
											filePatternMatch = 1;
											idMatch = true;
										}
										if (filePatternMatch == 0) {
											StringList titleList = (StringList)doc.get("DocFiles");
											if ((titleList != null) && titleList.contains(importFile.get("FileName"))) {
												filePatternMatch = 1;
											}
										}
									} else {
										if (((String)doc.get("DocTitle")).equals(title)) {
											filePatternMatch = 1;
										}
									}
								}

								if ((filePatternMatch == 0) && (referenceId != null)) {
									if (filePatternMatch == 0) {
										StringList titleList = (StringList)doc.get("DocFiles");
										if ((titleList != null) && titleList.contains(importFile.get("FileName"))) {
											filePatternMatch = 1;
										}
									}
									if (filePatternMatch != 0) {
										if (refFolderId == null && title == null)
											idMatch = true;
									}
								}

								// Folder paths match when both are empty, or when both have the
								// same length and every element is equal. If only one is empty,
								// they never match.
								if (!pathSuccess) {
									boolean mismatch = false;
									StringList folderNamesList = new StringList();
									try {
										folderNamesList = (StringList)doc.get("FolderNames");
									} catch (ClassCastException cce) {
									}
									Iterator fsIter = folderNamesList.iterator();
									Iterator ffIter = folderNamesptr.iterator();
									if (folderNamesList.size() == 0 && folderNamesptr.size() == 0) {
										pathSuccess = true;
									} else if (folderNamesList.size() == 0 || folderNamesptr.size() == 0) {
									} else if (folderNamesList.size() == folderNamesptr.size()) {
										while (fsIter.hasNext() && ffIter.hasNext()) {
											String stringFolder = (String)fsIter.next();
											String stringSearchForFolder = (String)ffIter.next();
											if (stringFolder.equals(stringSearchForFolder)) {
												pathSuccess = true;
											} else {
												mismatch = true;
												break;
											}
										}
										if (mismatch) {
											pathSuccess = false;
										}
									}
								}

								// A reference-folder rule needs no id or title match. Any other
								// rule needs a file match, a path match and an id match.
								if (((filePatternMatch != 0) && pathSuccess && idMatch) || ((refFolderId != null) && (filePatternMatch != 0) && pathSuccess)) {
									// Copy the matched document's information to the import file
									String currId = (String)doc.get("DocID");
									importFile.put("processed", "true");
									importFile.put("DocID", currId);
									importFile.put("DocName", doc.get("DocName"));
									importFile.put("DocTitle", doc.get("DocTitle"));
									importFile.put("CategoryName", doc.get("CategoryName"));
									String rev = (String)doc.get("revision");

									// An unmodified file that matches an existing document marks
									// that document up to date.
									if ("false".equalsIgnoreCase(fileModified)) {
										ImpactUtil.setObjectUpToDate(context, currId);
									}

									if (rev != null) {
										importFile.put("revision", rev);
									} else {
										importFile.put("revision", "-");
									}

									importFile.put("UseCatName", categoryName);
									importFile.put("RuleName", (String)rule.get("name"));
									
									// Check for bad docs
									StringList titleList = (StringList)doc.get("DocFiles");
									if ((titleList != null) && titleList.contains(fileName)) {
										/*
										 * This file has already been imported. Copy the checkin information from the business object
										 * to the rule map.
										 */
										StringList lockerList = (StringList)doc.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
										StringList fileList = (StringList)doc.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
										boolean versionAllowed = CommonDocument.allowFileVersioning(context, currId);
										// First check if there are any files in this Document
										if (lockerList != null) {
											int iPos = -1;
											// The next version number is the active version at the
											// file's last position plus one, e.g. "3" gives "4".
											// It is set only when the version list lines up
											// one-to-one with the file list.
											Boolean moveToVersion = new Boolean((String)doc.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION));
											if (moveToVersion.booleanValue()) {
												if (fileList != null) {
													iPos = fileList.lastIndexOf(fileName);
												}
											} else {
												if (versionAllowed && fileList != null) {
													iPos = fileList.lastIndexOf(fileName);
												}
												if (! versionAllowed && titleList!= null) {
													iPos = titleList.lastIndexOf(fileName);
												}
											}

											if (iPos != -1){
												StringList list = (StringList) doc.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
												// Check if Version field applicable for the same.
												if(list != null && list.size() == fileList.size())
													importFile.put("FileVersion",Integer.toString(Integer.parseInt((String)list.get(iPos))+1));
											}
										}

										// An unmodified file already held by the document has its
										// checkout undone and is removed from the import list. The
										// flag prevents a second remove on the iterator for the
										// same file.
										if ("false".equalsIgnoreCase(fileModified) && !bFileRemoved) {
											//Do Undo for this document and remove this file from this list.
											undoCheckout(context, (String) importFile.get("DocID"), fileName);
											importFilesIterator.remove();
											bFileRemoved = true;
										}
									} else {
										importFile.put("FileVersion", "1");
									}

									if (preprocessCmd != null) {
										importFile.put("preProcessCmd", preprocessCmd);
									}

									// For unmodified files, the description and attributes are
									// left alone, and the next document is checked.
									if (!(("true".equalsIgnoreCase(fileModified)))) {
										continue;
									}

									importFile.put("DocDescription", comment);
									// Document encountered matches file encountered
									docExists = true;

									//If rule has Attributes
									String selectedAttributes = (String) rule.get("attributeGroups");

									//Add attributes to the document
									if(currId != null && selectedAttributes != null){
										String[] attArray = selectedAttributes.split(";");

										int attsize = attArray.length;		
										SIMULATIONS childContext = new SIMULATIONS(simulationId);
										StringList docObjectSelects = new StringList("id");
										StringList relSelects = new StringList(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);
										MapList mapList1 = childContext.getRelatedObjects(context, RELATIONSHIP_SIMULATION_DATA, TYPE_SIMULATION_ATTRIBUTE_GROUP,
												docObjectSelects, relSelects, false, true, (short)1, "", "",0);
										for(int i =0; i< attsize; i++){//For Each AttGrp
											// Each attribute group UUID becomes its relationship
											// object id when one resolves. Otherwise the UUID is
											// passed on as given.
											String OID, UUID = attArray[i].toString().trim();
											String relId = SlmUtil.getPLMObjectIDfromUUID(context, simulationId, UUID, refTitleRelId, attGrp, true);
											OID = (relId != null && !"".equals(relId)) ? relId : UUID ;
											attArray[i] = OID;
										}

										//addAttributeGroups
										HashMap progJPOargs = new HashMap();
										progJPOargs.put("objectId", currId);
										progJPOargs.put("attributeGroupsOIDs",attArray);	
										JPO.invoke(context,"jpo.simulation.AttributeGroup", null,"addAttributeGroups",JPO.packArgs(progJPOargs), Boolean.class);
									}

									//Set attributes from the import file
									String importDocContentString = (String) importFile.get("DocumentAttributesInString");

									if(importDocContentString != null){
										Element contentRoots = XmlTableUtil.toDocument(importDocContentString).getRootElement();
										SimulationActivity simAct = new SimulationActivity(simulationId);
										simAct.updateAttributesForNewDocuments(context, currId, contentRoots);
									}
									rulePatternMatch = 1;
								} else {
									/*
									 * This document may have been already imported in different relationship or from different source Path/folder.
									 * This is to avoid importing the document twice
									 */
									if (referenceId == null || referenceId.length() <= 0 || filePatternMatch == 0 || pathSuccess) {
										continue;
									}
									docExists = true;
								}
								// Only the first document that passes the category test is decided
								// on. Later documents are not checked for this rule.
								break;
							} else {
								continue;
							}
						}
						// A reference rule with no matching file creates nothing and posts an
						// error, except for the "wsvault" importer.
						if (filePatternMatch == 0 && referenceId != null && referenceId.length() > 0 && !"wsvault".equals(importer)) {							
							if (listErrorMsg != null) {
								String stRule = (String)rule.get("name");
								if (!errorMsgPostedRulesReference.contains(stRule)) {
									errorMsgPostedRulesReference.add(stRule);
								}
								String strMessage = StringUtil.concat("smaSimulationCentral.Import.Error.NotCreatingFile", ";;;;;;", stRule);
								Element elemDoc = new Element("errorMsg");
								elemDoc.setText(strMessage);
								listErrorMsg.addContent(elemDoc);
							}
						} else if (!docExists && createpFlag) {
							importFile.put("processed", "true");
							importFile.put("DocName", "-");
							importFile.put("DocID", "");
							importFile.put("UseCatName", categoryName);
							if (((String)rule.get("titleSpecification")).equalsIgnoreCase("titleEqualsFileName"))
								importFile.put("DocTitle", importFile.get("FileName"));
							else
								importFile.put("DocTitle", title);

							if (!categoryName.equals("")) 
								importFile.put("CategoryName", categoryName);
							else
								importFile.put("CategoryName", rule.get("importCategory"));
							importFile.put("RuleName", (String)rule.get("name"));
							importFile.put("revision", "-");
							if (preprocessCmd != null) {
								importFile.put("preProcessCmd", preprocessCmd);
							}
							importFile.put("DocDescription", comment);							
							rulePatternMatch = 1;

						} else if ((!docExists && ((referenceId == null) || (referenceId.length() == 0)) && ("true".equalsIgnoreCase(fileModified)))
								|| (referenceId != null && "wsvault".equals(importer))) {
							String docType = (String)rule.get("importDocType_C");
							String docName = null;
							String rev = null;
							String policyName = (String)rule.get("importDocPolicy_C");
							String desc = (String)rule.get("docDescription");
							if ((desc == null) || desc.length() <= 0) {
								desc = "Created by Simulation Import";
							}
							String vaultName = null;
							String title2 = title;
							String docTitle = null;
							if(refFolderId != null)
								title2 = (String)importFile.get("FileName"); 
							else if (((String)rule.get("titleSpecification")).equalsIgnoreCase("titleEqualsFileName"))
								title2 = (String)importFile.get("FileName");
							String docContentRel_a = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
							String docContentRel = SimulationUtil.getSchemaProperty(context,"relationship_SimulationContent_Owned");
							String includeSubfolders = (String)rule.get("contentRel_C");
							// Non-parameter rules whose content setting is "Referenced" connect by
							// the referenced relationship instead of the owned one. That setting
							// must be present for such rules.
							if((paramReferenceMatch != true) && (includeSubfolders.equalsIgnoreCase("Referenced"))){
								docContentRel = docContentRel_a;
							}

							String docImpactRel = "true";
							Map docAttributes = null;
							String category = null;
							String categoryName1 = null;
							Simulation siml = new Simulation(simulationId);
							if (!categoryName.equals("")) {
								categoryName1 = categoryName;
								category = siml.getCategoryByName(context, categoryName1, false);
							} else {
								categoryName1 = (String)rule.get("importCategory");
								category = siml.getCategoryByName(context, categoryName1, true);
							}

							// A category taken from the path and one taken from the rule are
							// looked up with different flags. Parameter rules proceed even without
							// a category.
							if((paramReferenceMatch == true) || ((category != null) && (!"".equals(category)) && (!("null".equals(category))))){	
								String sCategoryId = category; 
								SimulationFolders categoryObj = new SimulationFolders(category);
								ListIterator folderIterator = folderNamesptr.listIterator();
								StringList folderNames =  new StringList(folderNamesptr.size());
								boolean foundExistingFolder = false;
								// Walks down the category one remaining path folder at a time. The
								// getSubFolder call receives true for each level, and the deepest
								// folder becomes the document's parent.
								while (folderIterator.hasNext()) {
									String currFolderName = (String)(String)folderIterator.next();
									folderNames.add(currFolderName);
									if (!foundExistingFolder) {
										category = categoryObj.getSubFolder(context, currFolderName, true);
										categoryObj = new SimulationFolders(category);
										foundExistingFolder = true;
									} else {
										category = categoryObj.getSubFolder(context, currFolderName, true);
										categoryObj = new SimulationFolders(category);
									}
								}
								DomainObject docFolder = new DomainObject();
								docFolder.setId(category);								
								CommonDocument doc = (CommonDocument)DomainObject.newInstance(context, CommonDocument.TYPE_DOCUMENTS);
								String docVersionable = null;

								// A document filed under a project vault uses the
								// vaulted-documents relationship instead.
								if (paramReferenceMatch != true && docFolder.isKindOf(context, SimulationUtil.getSchemaProperty(context, "type_ProjectVault"))){
									docContentRel = SimulationUtil.getSchemaProperty(context, "relationship_VaultedDocuments");	
								}

								// Creating and connecting the document is done in one transaction.
								// For parameter rules, the parameter's new connection value is
								// stored in the same transaction.
								ContextUtil.startTransaction(context, true); //start Transaction
								if (paramReferenceMatch == true) {
									if (!(targetDocIsSame)) {
										doc.createObject(context, docType, SimulationUtil.getUniqueName(title2), rev, policyName, vaultName);
										doc.setAttributeValue(context, ATTRIBUTE_TITLE, title2);
										// The parameter now points at a connection to the new
										// document, and the parameter data is saved.
										pa.setValue(new SIMULATIONS(simulationId).createSimulationDataConnection(context, doc.getId(context)));
										ParameterUtil.setParameterData(context, simulationId, pda);
									} else 
										doc = new CommonDocument(ToId);
								} else {
									doc.createAndConnect(context, docType, docName, rev, policyName, desc, vaultName, title2, docTitle, docFolder, docContentRel,
											docImpactRel, docAttributes, docOwner);
								}
								ContextUtil.commitTransaction(context);
								
								// Call the customizeNewImportDoc JPO method for the new document.
								HashMap programMap = new HashMap();
								String docId = doc.getId(context);
								programMap.put("newDocumentId", docId);
								programMap.put("activityId", simulationId);
								JPO.invoke(context, "jpo.simulation.ImportExport",  null, "customizeNewImportDoc", JPO.packArgs(programMap));

								String objTitle = SimulationUtil.getObjectName(context, doc);
								String docImpactRel_a = (String)rule.get("impactRel_C");
								StringList select1 = new StringList(1);
								select1.addElement("id");
								select1.addElement("revision");

								MapList tempMapList = null;
								Map tempMap = null;
								// A document imported through a reference folder takes its impact
								// from that folder's input and output relations, giving "both",
								// "input" or "output". Otherwise the rule's value is kept.
								if (refFolderId != null) {
									DomainObject preDoc = new DomainObject(refFolderId);
									Map relatedObjectMap = preDoc.getRelatedObject(context, "Simulation Input", false, select1, select1);
									Map relatedObjectMap1 = preDoc.getRelatedObject(context, "Simulation Output", false, select1, select1);
									if ((relatedObjectMap != null) && (relatedObjectMap1 != null) && (!relatedObjectMap.isEmpty() && !relatedObjectMap1.isEmpty())) {
										docImpactRel_a = "both";
									} else if ((relatedObjectMap != null) && (!relatedObjectMap.isEmpty())) {
										docImpactRel_a = "input";
									} else if ((relatedObjectMap1 != null) && (!relatedObjectMap1.isEmpty())) {
										docImpactRel_a = "output";
									}
								}
								
								// update the hashmap with impactRel value
								updateNewDocumentsListImpactRelMap(newDocsImpactRelMap,docImpactRel_a,docId);

								// Add attributes to document
								//If rule has Attributes
								String selectedAttributes = (String) rule.get("attributeGroups");
								//Add attributes to the document
								if(docId != null && selectedAttributes != null){
									String[] attArray = selectedAttributes.split(";");

									int attsize = attArray.length;		
									for(int i =0; i< attsize; i++){//For Each AttGrp
										String UUID = attArray[i].toString().trim();
										String relId = SlmUtil.getPLMObjectIDfromUUID(context, simulationId, UUID, refTitleRelId, attGrp, true);
										UUID = (relId != null && !"".equals(relId)) ? relId : UUID ;
										attArray[i] = UUID;
									}
									//addAttributeGroups
									HashMap progJPOargs = new HashMap();
									progJPOargs.put("objectId", docId);
									progJPOargs.put("attributeGroupsOIDs",attArray);	
									JPO.invoke(context,"jpo.simulation.AttributeGroup", null,"addAttributeGroups",JPO.packArgs(progJPOargs), Boolean.class);
								}

								//Set attributes from the import file
								String importDocContentString = (String) importFile.get("DocumentAttributesInString");

								if(importDocContentString != null){
									Element contentRoots = XmlTableUtil.toDocument(importDocContentString).getRootElement();				
									SimulationActivity simAct = new SimulationActivity(simulationId);
									simAct.updateAttributesForNewDocuments(context, docId, contentRoots);
								}
								
								// get the created document name and versionable attribute
								StringList docSelect = new StringList(2);
								docSelect.add(DomainObject.SELECT_NAME);
								docSelect.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
								Map docInfo = doc.getInfo(context, docSelect);
								String docName1="", docVersionable1 ;
								docName = (String)docInfo.get(DomainObject.SELECT_NAME);
								docVersionable = (String)docInfo.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
								HashMap data1 = new HashMap();   
								docName1 = docName;
								docVersionable1 = docVersionable;

								// populate the hashmap and add it to the MapList newDocuments
								data1.put("CategoryID", sCategoryId);
								if (!categoryName.equals("")) 
									data1.put("CategoryName", categoryName);
								else
									data1.put("CategoryName", (String)rule.get("importCategory"));
								data1.put("DocTitle", objTitle);
								data1.put("DocID", docId);

								data1.put("DocContentRel", docContentRel);
								data1.put("DocImpactRel", docImpactRel_a);
								data1.put("DocType", docType);
								data1.put("DocName", docName1);
								data1.put("DocVersionable", docVersionable1);
								data1.put("FolderNames", folderNames);

								StringList files = new StringList(1);
								files.add((String)importFile.get("FileName"));

								data1.put("DocFiles", files);

								//Add the new doc to newly created doc List
								newDocuments.add(data1);

								importFile.put("processed", "true");
								importFile.put("DocID", docId);
								importFile.put("DocName", docName1);
								importFile.put("revision", "-");

								if (docType.equals(SimulationUtil.getSchemaProperty(context, "type_SimulationDocument_Versioned")))
									importFile.put("FileVersion", "1");

								importFile.put("DocTitle", objTitle);
								importFile.put("UseCatName", categoryName);
								if (!categoryName.equals(""))
									importFile.put("CategoryName", categoryName);
								else
									importFile.put("CategoryName", (String)rule.get("importCategory"));
								importFile.put("RuleName", (String)rule.get("name"));

								if (preprocessCmd != null) {
									importFile.put("preProcessCmd", preprocessCmd);
								}
								importFile.put("DocDescription", comment);
							}
							rulePatternMatch = 1;
						}
						// Once a rule has claimed or created a document for the file, no further
						// rules are tried.
						if (rulePatternMatch != 0)
							break;
					} 
				}
			}	
		}
		// Input and output relationships of all new documents are set only after every file is
		// processed.
		setInputOutPutForNewlyCreatedDocs(context, newDocsImpactRelMap,simulationId);
		
		// Every rule never used gets a warning. The message says "not enabled" or "not used",
		// depending on the rule's enabled flag.
		ListIterator rulesIterator = lstRules.listIterator();
		while (rulesIterator.hasNext()) {
			rule = (HashMap) rulesIterator.next();
			String stRule = (String) rule.get("name");

			if (!ruleUsedList.contains(stRule)) {
				String strMessage="smaSimulationCentral.Import.Warning.ruleNotEnabled";
				if (((String)rule.get("enabled")).equalsIgnoreCase("TRUE"))
					strMessage="smaSimulationCentral.Import.Warning.ruleNotUsed";
				strMessage = StringUtil.concat(strMessage, ";;;;;;", stRule);
				Element elemDoc = new Element("warningMsg");
				elemDoc.setText(strMessage);
				if (listWarningMsg != null) {
					listWarningMsg.addContent(elemDoc);
				}
				_logger.warn("Following rule is not used for import: "+ strMessage);
			}
		}
	}


	/**
	 * Checks the document against companion referenced rules. If the file
	 * matches the rule, it is prepared for import into simulation central.
	 * 
	 * @param context
	 *            matrix context of user
	 * @param activityId
	 *            id of the activity
	 * @param rules
	 *            MapList containing the fields for import and export rules, one
	 *            companion referenced rule is in this collection
	 * @param newDocuments
	 *            MapList containing newly created documents
	 * @param importList
	 *            MapList containing the file list
	 * 
	 */
	private static void processCompanionReferencedRules(Context context, String activityId, MapList rules,
			MapList newDocuments, MapList importList) throws Exception {
		_logger.entry();

		// Only the first rule in the list is applied; an empty rules list throws
		// IndexOutOfBoundsException before any file is looked at.
		HashMap aRule = (HashMap) rules.get(0);
		String referenceId = (String) aRule.get("referenceId"); // This can be
																// either a doc
																// id or a
																// folder ID
		DomainObject ref = new DomainObject(referenceId);
		String rulePattern = (String) aRule.get("sourceFileName"); // The name
																	// pattern
																	// for files
																	// to apply
																	// to rule to
		boolean isDocument = (boolean) ref
				.isKindOf(context, SimulationUtil.getSchemaProperty(context, "type_DOCUMENTS"));

		context.getSession().getLanguage();
		String defaultDocComment = "";
		String aComment = (String) aRule.get("docDescription");
		if (aComment == null) {
			defaultDocComment = SimulationUtil.getI18NString(context,
					"smaSimulationCentral.ImportService.DefaultComment", "");
		} else {
			defaultDocComment = aComment;
		}

		Iterator listIterator = importList.iterator();
		while (listIterator.hasNext()) {
			HashMap fileMap = (HashMap) listIterator.next();
			String docName = (String) fileMap.get("FileName");

			String currentFilePath = ImportExportServices.getImportFileRelativePath(fileMap);
			String isModified = (String) fileMap.get("isModified");

			if (DirectoryServices.arePatternsMatch(currentFilePath,
					DirectoryServices.replacePathSeparators(rulePattern))) {
				// A document reference updates entries already in newDocuments; a folder reference
				// creates a new document per matching file.
				if (isDocument == true) {
					ListIterator listDocs = newDocuments.listIterator();
					while (listDocs.hasNext()) {
						HashMap docMap = (HashMap) listDocs.next();
						String docIDInDocList = (String) docMap.get("DocID");
						// The reference id is resolved to its database id here and compared with
						// each already created document, so only documents created from this same
						// reference are reused.
						if (DirectoryServices.arePatternsMatch(docIDInDocList, (new DomainObject(referenceId))
								.getInfo(context, DomainConstants.SELECT_ID))) {

							fileMap.put("processed", "true");
							fileMap.put("DocID", docIDInDocList);
							fileMap.put("DocName", docMap.get("DocName"));
							fileMap.put("DocTitle", docMap.get("DocTitle"));
							fileMap.put("CategoryName", docMap.get("CategoryName"));
							String docRevision = (String) docMap.get("revision");
							// An unmodified file leaves the document content as it is, so the
							// document is marked up to date here.
							if ("false".equalsIgnoreCase(isModified)) {
								ImpactUtil.setObjectUpToDate(context, docIDInDocList);
							}
							// A document without a revision is recorded as "-", the same value
							// used for newly created documents.
							if (docRevision == null) {
								docRevision = "-";
							}
							fileMap.put("revision", docRevision);
							fileMap.put("UseCatName", "");
							fileMap.put("RuleName", aRule.get("name"));
							StringList existObjects = (StringList) docMap.get("DocFiles");

							// A file name not yet on the document starts at version 1; an existing
							// name gets its version from the active-version data below.
							if ((existObjects != null) && (existObjects.contains(docName))) {
								StringList aa = (StringList) docMap.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
								StringList aAllowVersion = (StringList) docMap
										.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
								boolean aFolderVersionable = CommonDocument.allowFileVersioning(context,
										docIDInDocList);

								if (null != aa) {
									int j = -1;
									// Where the document moves files to versions, the match is
									// searched in the active-version names; otherwise the search
									// list depends on whether versioning is allowed for the
									// document.
									if ((new Boolean((String) docMap
											.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION))).booleanValue()) {
										if (null != aAllowVersion) {
											j = aAllowVersion.lastIndexOf(docName);
										}
									} else {
										if (aFolderVersionable && aAllowVersion != null) {
											j = aAllowVersion.lastIndexOf(docName);
										}

										if (!aFolderVersionable && existObjects != null) {
											j = existObjects.lastIndexOf(docName);
										}

									}

									if (j != -1) {
										// Get max version for the file from
										// selectable
										StringList aActiveFileVersion = (StringList) docMap
												.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
										// The next-version number is read from the active-version
										// list at index j, so it is only used when that list is
										// exactly as long as the list j was found in; e.g. active
										// version "3" at j gives FileVersion "4".
										if ((aActiveFileVersion != null)
												&& (aActiveFileVersion.size() == aAllowVersion.size())) {

											String aMaxVersion = Integer.toString(
													Integer.parseInt((String) aActiveFileVersion.get(j)) + 1);

											fileMap.put("FileVersion", aMaxVersion);
										}
									}
								}
							} else {
								fileMap.put("FileVersion", "1");
							}

							// Only a modified file ends the search after the first matching
							// document; an unmodified one keeps going and later matches overwrite
							// the fields set above.
							if ("true".equalsIgnoreCase(isModified)) {
								fileMap.put("DocDescription", defaultDocComment);
								break;
							}
						}
					}
				} else {
					String docID = referenceId;
					String aDocType = (String) aRule.get("importDocType_C");
					String aType = null;
					String aName = null;

					String aPolicy = (String) aRule.get("importDocPolicy_C");
					String announCement = (String) aRule.get("docDescription");
					if ((announCement == null) || (announCement.length() <= 0)) {
						announCement = "Created by Simulation Import";
					}
					String aFormat = null;

					String docTitle = "";
					// docID is set from referenceId, which reached a DomainObject above, so the
					// first branch is the one normally taken and the title is the file name.
					if (docID != null) {
						docTitle = (String) fileMap.get("FileName");
					} else {
						if (((String) aRule.get("titleSpecification")).equalsIgnoreCase("titleEqualsFileName")) {
							docTitle = (String) fileMap.get("FileName");
						}
					}
					String aPhysicalid = null;
					String aRel = SimulationUtil.getSchemaProperty(context,
							"relationship_SimulationContent_Referenced");
					String bRel = SimulationUtil.getSchemaProperty(context,
							"relationship_SimulationContent_Owned");
					String contentRel = (String) aRule.get("contentRel_C");
					// contentRel_C must be present in the rule, otherwise this throws
					// NullPointerException; "Referenced" switches from the owned to the referenced
					// content relationship.
					if (contentRel.equalsIgnoreCase("Referenced")) {
						bRel = aRel;
					}
					String format = "true";
					Map map = null;
					String id = null;

					String folderId = (new Simulation(activityId)).getCategoryByName(context,
							(String) aRule.get("importCategory"), true);

					// The literal "null" is treated the same as a missing id.
					if ((docID != null) && (!"".equals(docID)) && (!"null".equals(docID))) {

						SimulationFolders simFolder = new SimulationFolders(docID);
						String useCatName = "";
						StringList folderFullPahtList = new StringList();
						StringList folderNames;
						try {
							folderFullPahtList = (StringList) fileMap.get("pathList");
							// useCatName is still empty here, so the first path element is kept.
							if (useCatName.length() > 0) {
								folderFullPahtList.remove(0);
							}
						} catch (ClassCastException e) {
							// pathList is not a StringList: keep the empty list
						}
						// Each path element is a folder name below the previous one; getSubFolder
						// with true walks down and leaves docID on the deepest folder, which
						// becomes the parent of the new document.
						Iterator aa = folderFullPahtList.iterator();

						folderNames = new StringList(folderFullPahtList.size());
						while (aa.hasNext()) {
							String fullPath = ((String) aa.next());
							folderNames.add(fullPath);
							docID = simFolder.getSubFolder(context, fullPath, true);
							simFolder = new SimulationFolders(docID);

						}

						DomainObject aDomainObject = new DomainObject();
						aDomainObject.setId(docID);

						CommonDocument commonDoc = (CommonDocument) DomainObject.newInstance(context,
								CommonDocument.TYPE_DOCUMENTS);
						// A project vault parent takes the vaulted-documents relationship in place
						// of the content relationship chosen by the rule.
						if (aDomainObject.isKindOf(context,
								SimulationUtil.getSchemaProperty(context, "type_ProjectVault"))) {
							bRel = SimulationUtil.getSchemaProperty(context, "relationship_VaultedDocuments");
						}
						// The document is created and connected in its own committed transaction
						// before the customization JPO runs against its id.
						ContextUtil.startTransaction(context, true);
						commonDoc.createAndConnect(context, aDocType, aName, aPhysicalid, aPolicy, announCement,
								aFormat, docTitle, aType, aDomainObject, bRel, format, map, id);
						ContextUtil.commitTransaction(context);
						String oid = commonDoc.getId(context);

						Map packArgs = new HashMap();
						packArgs.put("newDocumentId", oid);
						packArgs.put("activityId", activityId);
						String customizeMethod = "customizeNewImportDoc";
						JPO.invoke(context, "jpo.simulation.ImportExport", null, customizeMethod,
								JPO.packArgs(packArgs));

						String docTitleDB = SimulationUtil.getObjectName(context, commonDoc);
						String aRelType = (String) aRule.get("impactRel_C");
						StringList selectParam = new StringList(1);
						selectParam.addElement("id");
						selectParam.addElement("revision");
						// The impact relation from the rule is replaced when the parent folder
						// already has Simulation Input or Output objects: both present gives
						// "both", only one gives "Input" or "Output", none keeps the rule value.
						if (docID != null) {
							DomainObject doc = new DomainObject(docID);
							Map usMap = doc.getRelatedObject(context, "Simulation Input", false, selectParam,
									selectParam);
							Map usMap1 = doc.getRelatedObject(context, "Simulation Output", false, selectParam,
									selectParam);
							if ((usMap != null) && (usMap1 != null) && (!usMap.isEmpty()) && (!usMap1.isEmpty())) {

								aRelType = "both";
							} else if ((usMap == null) || usMap.isEmpty()) {
								if ((usMap1 == null) || (usMap1.isEmpty())) {

								} else {

									aRelType = "Output";
								}
							} else {

								aRelType = "Input";
							}
						}

						StringList infoList = new StringList(2);
						infoList.add(DomainConstants.SELECT_NAME);
						infoList.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
						Map tempMap = commonDoc.getInfo(context, infoList);
						String docNameToSave = (String) tempMap.get(DomainConstants.SELECT_NAME);
						String docMovesFilesToVersion = (String) tempMap
								.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);

						HashMap newMap = new HashMap();
						newMap.put("CategoryID", folderId);

						if (!useCatName.equals("")) {
							newMap.put("CategoryName", useCatName);
						} else {
							newMap.put("CategoryName", aRule.get("importCategory"));
						}
						newMap.put("DocTitle", docTitleDB);
						newMap.put("DocID", oid);
						newMap.put("DocContentRel", bRel);
						newMap.put("DocImpactRel", aRelType);
						newMap.put("DocType", aDocType);
						newMap.put("DocName", docNameToSave);
						newMap.put("DocVersionable", docMovesFilesToVersion);
						newMap.put("FolderNames", folderNames);
						StringList sl = new StringList(1);
						sl.add((String) fileMap.get("FileName"));
						newMap.put("DocFiles", sl);

						// Adding the new document to newDocuments lets later files in the same
						// call be matched against it.
						newDocuments.add(newMap);
						fileMap.put("processed", "true");
						fileMap.put("DocID", oid);
						fileMap.put("DocName", docNameToSave);
						fileMap.put("revision", "-");
						// Only the versioned simulation document type gets an initial FileVersion
						// of "1".
						if (aDocType.equals(
								SimulationUtil.getSchemaProperty(context, "type_SimulationDocument_Versioned"))) {
							fileMap.put("FileVersion", "1");
						}
						fileMap.put("DocTitle", docTitleDB);
						fileMap.put("UseCatName", useCatName);

						if (!useCatName.equals("")) {
							fileMap.put("CategoryName", useCatName);
						} else {
							fileMap.put("CategoryName", aRule.get("importCategory"));
						}
						fileMap.put("RuleName", aRule.get("name"));

						// Add document description
						fileMap.put("DocDescription", (defaultDocComment));
					}

				}
			}
		}

	} // processCompanionReferencedRules

	/**
	 * Appends anId to the ArrayList kept under key, creating the list on first use.
	 */
	private static void updateNewDocumentsListImpactRelMap(HashMap m, String key, String anId) {
		if (m.get(key) != null) {
			((ArrayList) m.get(key)).add(anId);
		} else {
			ArrayList list = new ArrayList();
			list.add(anId);
			m.put(key, list);
		}
	}

	/**
	 * Keys "input", "output" and "both" map to input only, output only and both flags; a
	 * MatrixException for one group is swallowed so the other groups are still set.
	 */
	private static void setInputOutPutForNewlyCreatedDocs(Context context, HashMap m, String id) throws Exception {
		if (!m.isEmpty()) {
			String[] inputIds;
			String[] oids;
			if (m.get("input") != null) {

				ArrayList aList = (ArrayList) m.get("input");
				inputIds = new String[aList.size()];
				for (int i = 0; i < aList.size(); i++) {
					inputIds[i] = (String) aList.get(i);
				}
				try {
					ImpactUtil.setInputOutput(context, id, inputIds, true, false);
				} catch (MatrixException ie) {
				}
			}
			if (m.get("output") != null) {
				ArrayList aList = (ArrayList) m.get("output");
				oids = new String[aList.size()];
				for (int i = 0; i < aList.size(); i++) {
					oids[i] = (String) aList.get(i);
				}
				try {
					ImpactUtil.setInputOutput(context, id, oids, false, true);
				} catch (MatrixException ie) {
				}
			}
			if (m.get("both") != null) {
				ArrayList aList = (ArrayList) m.get("both");
				oids = new String[aList.size()];
				for (int i = 0; i < aList.size(); i++) {
					oids[i] = (String) aList.get(i);
				}
				try {
					ImpactUtil.setInputOutput(context, id, oids, true, true);
				} catch (MatrixException ie) {
				}
			}
		}
	}

	/**
	 * Only enabled rules with a "titleUserSpecified" title specification are applied; a missing
	 * "enabled" value throws NullPointerException. Each file that a rule matches is added once per
	 * matching rule, and its RuleName and FileName are overwritten by that rule.
	 */
	static MapList applyImportRules(Context context, MapList rules, MapList filelist, String activityId)
			throws Exception {
		MapList docList = new MapList();
		ListIterator l = rules.listIterator();
		while (l.hasNext()) {
			HashMap aRule = (HashMap) l.next();

			String isRuleActive = (String) aRule.get("enabled");
			if (isRuleActive.equalsIgnoreCase("TRUE")) {
				if (((String) aRule.get("titleSpecification")) != null) {
					if (((String) aRule.get("titleSpecification")).equals("titleUserSpecified")) {
						String rulePattern = (String) aRule.get("sourceFileName");
						if (rulePattern != null && !("".equals(rulePattern))) {
							if (rulePattern.startsWith("${")) {
								rulePattern = ExpressionUtil.evaluate(context, activityId, rulePattern);
							}
						} else {
							// An empty or missing source pattern matches every file name.
							rulePattern = "*";
						}

						ListIterator l2 = filelist.listIterator();

						while (l2.hasNext()) {

							HashMap fileMap = (HashMap) l2.next();

							String docTitle = (String) aRule.get("titleUserDefined");

							try {
								// A title that is not an expression is kept as written.
								docTitle = ExpressionUtil.evaluate(context, activityId, docTitle);
							} catch (IllegalArgumentException e) {
								// It is not a string expression
							}

							String referenceId = (String) aRule.get("referenceId"); // This can be either a doc id or
																					// a
																					// folder ID

							if (referenceId != null && !referenceId.equalsIgnoreCase(""))// import rule is defined
																							// either on
																							// folder or a file
							{
								// A physical id resolved through the simulation data relationship
								// is preferred; otherwise the reference is used directly if it
								// exists, and an empty result matches no file.
								String id = SlmUtil.getPLMObjectIDfromUUID(context, activityId, referenceId,
										SimulationUtil.getSchemaProperty(context, "relationship_SimulationData"), "*",
										true);
								DomainObject disp = new DomainObject(referenceId);
								String companionRef = "";
								if (id != null && !"".equals(id)) {
									companionRef = id;
								} else {
									if (disp.exists(context)) {
										companionRef = disp.getId(context);
									}
								}

								if (DirectoryServices.arePatternsMatch((String) fileMap.get("DocID"), companionRef)) {
									fileMap.put("RuleName", aRule.get("name"));
									fileMap.put("FileName", rulePattern);

									if (rulePattern.startsWith("${")) {
										rulePattern = ExpressionUtil.evaluate(context, activityId, rulePattern);
									}

									// This condition is true for any non-null pattern, so only the
									// bad-character check decides inclusion.
									if (rulePattern != null || !"".equals(rulePattern)) {
										boolean isNameValid = fileNameIsValid(context, activityId, rulePattern);

										if (isNameValid) {

											docList.add(fileMap);
										}
									}
								}
							} else if (referenceId == null || referenceId.length() == 0)// import rule is defined on
																						// context
							{
								String aCategoryName = (String) fileMap.get("CategoryName");

								// category where the import will be created
								if ((aCategoryName != null) && (aCategoryName.equals(aRule.get("importCategory")))) {
									// document title
									if (((String) fileMap.get("DocTitle")).equals(docTitle)) {
										fileMap.put("RuleName", aRule.get("name"));
										fileMap.put("FileName", rulePattern);

										boolean isNameValid = fileNameIsValid(context, activityId, rulePattern);

										if (isNameValid) {

											docList.add(fileMap);
										}

									}
								}

							}
						}
					}
				}
			}
		}
		return docList;

	} // applyImportRules

	/**
	 * Returns the name of the single enabled workspace-vault rule whose reference resolves to
	 * wsObjectId, "Multiple Rules Applied" when more than one does, or null when none does.
	 */
	static String applyExportRulesWSFolder(Context context, MapList rules, MapList wsDocsList, String contextId,
			String wsObjectId) throws Exception {
		String ruleName = null;
		ListIterator l = rules.listIterator();
		int i = 0;
		String dataRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationData");

		while (l.hasNext()) {
			HashMap aRule = (HashMap) l.next();
			String isRuleActive = (String) aRule.get("enabled");
			String id = "";

			if (isRuleActive.equalsIgnoreCase("TRUE")) {

				String referenceId = (String) aRule.get("referenceId");
				if (referenceId != null) {
					id = SlmUtil.getPLMObjectIDfromUUID(context, contextId, referenceId, dataRel, "*", true);
					if (id != null && !"".equals(id)) {
						id = id;
					} else {
						id = (new DomainObject(referenceId)).getInfo(context, DomainConstants.SELECT_ID);
					}

					String folderType = (String) aRule.get("folderType");
					if (id != null && folderType != null && id.equalsIgnoreCase(wsObjectId)
							&& folderType.equalsIgnoreCase("Workspace Vault")) {
						ruleName = (String) aRule.get("name");
						i++;
					}
				}
			}
		}
		if (i > 1) {
			return "Multiple Rules Applied";
		} else {
			return ruleName;
		}

	} // applyExportRulesWSFolder

	/**
	 * Same counting as for export rules, but it reads the folder type from importFolderType_C and
	 * ignores resolution failures.
	 */
	static String applyImportRulesWSFolder(Context context, MapList rules, MapList filelist, String contextId,
			String wsObjectId) throws Exception {

		String ruleName = null;
		ListIterator l = rules.listIterator();
		int i = 0;
		String dataRel = SimulationUtil.getSchemaProperty(context, "relationship_SimulationData");
		while (l.hasNext()) {

			HashMap aRule = (HashMap) l.next();

			String isRuleActive = (String) aRule.get("enabled");
			if (isRuleActive.equalsIgnoreCase("TRUE")) {

				String referenceId = (String) aRule.get("referenceId"); // This can be either a doc id or a folder
																		// ID
				String folderId = "";

				if (referenceId != null) {
					// if a physical id is available, use the physical object id
					String id = SlmUtil.getPLMObjectIDfromUUID(context, contextId, referenceId, dataRel, "*", true);

					// A reference that cannot be resolved gives an empty id, which matches no
					// workspace object.
					try {
						if (id != null && !"".equals(id)) {
							folderId = id;
						} else {
							folderId = (new DomainObject(referenceId)).getInfo(context, DomainConstants.SELECT_ID);
						}
					} catch (Exception e) {
						folderId = "";
					}
					String folderType = (String) aRule.get("importFolderType_C");
					if (folderType != null && folderId.equalsIgnoreCase(wsObjectId)
							&& folderType.equalsIgnoreCase("Workspace Vault")) {
						ruleName = (String) aRule.get("name");
						i++;
					}
				}
			}
		}
		if (i > 1) {
			return "Multiple Rules Applied";
		} else {
			return ruleName;
		}

	} // applyImportRulesWSFolder

	/**
	 * Parses the file list XML into one map per file; any parse or read failure is logged and the
	 * maps built so far are returned.
	 */
	private static MapList RemoveDuplicates(Context context, String contextId, String inputString) {
		_logger.entry("Converting file list from xml to MapList and removing duplicates.");

		MapList dedupedFileMapList = new MapList();
		Map fileMap;

		try {
			Element rootElement = XMLUtil.parseXML(inputString).getRootElement();
			List fileList = rootElement.getChildren();
			Iterator fileListIt = fileList.iterator();

			while (fileListIt.hasNext()) {
				fileMap = new HashMap();

				Element currentFileNode = (Element) fileListIt.next();

				fileMap.put("FileName", currentFileNode.getAttributeValue("FileName"));
				fileMap.put("FileSize", currentFileNode.getAttributeValue("FileSize"));

				// A file is treated as modified unless it carries a NotModified child element.
				boolean fileIsMod = (currentFileNode.getChild("NotModified") == null);
				if (checkIfImage(context, currentFileNode.getAttributeValue("FileName")) == true) {
					fileMap.put("isImage", "true");
				} else {
					fileMap.put("isImage", "false");
				}

				if (fileIsMod) {
					fileMap.put("isModified", "true");
				} else {
					fileMap.put("isModified", "false");
				}

				Element simAttrElem = currentFileNode.getChild("DocumentAttributes");
				if (simAttrElem != null) {
					String simAttrStr = XMLUtil.toXML(simAttrElem);
					fileMap.put("DocumentAttributesInString", simAttrStr);
				}

				StringList foldersList = null;

				Element folderListElem = currentFileNode.getChild("Paths");
				if (folderListElem != null) {
					List folderListChildren = folderListElem.getChildren();
					Iterator folderListIterator = folderListChildren.iterator();
					foldersList = new StringList(folderListChildren.size());
					while (folderListIterator.hasNext()) {
						Element fileElement = (Element) folderListIterator.next();
						foldersList.add(fileElement.getText());
					}
				} else// empty list so that the map never holds a null path list
				{
					foldersList = new StringList();
				}

				fileMap.put("pathList", foldersList);

				fileMap.put("processed", "false"); // processed <=> must process
													// the file to updateDB

				// If we already have a file with that name at that folder path,
				// skip it.
				if (dedupedFileMapList.contains(fileMap) == false) {
					dedupedFileMapList.add(fileMap);
				}
			}
		} catch (Exception e) {
			_logger.catching(e);
		}

		_logger.exit();

		return dedupedFileMapList;
	} // RemoveDuplicates

	/**
	 * The property holds space-separated bad strings; a missing or empty property accepts every
	 * name.
	 */
	private static boolean fileNameIsValid(Context context, String contextId, String fileName) {
		String badCharacters = SimulationUtil.getProperty(context, "emxFramework.Javascript.FileNameBadChars");
		if ((badCharacters != null) && (badCharacters.length() != 0)) {
			badCharacters = badCharacters.trim();
			String[] badChars = badCharacters.split(" ");

			for (int i = 0; i < badChars.length; i++) {
				if (fileName.indexOf(badChars[i]) > -1) {
					return false;
				}
			}
		}
		return true;

	} // fileNameIsValid

	private static boolean isfileExtensionValid(Context context, String fileName) {
		String restrictedFiles = SimulationUtil.getProperty(context,
				"emxComponents.Commondocument.RestrictedFormats");
		String[] filePath = restrictedFiles.split(",");
		// The extension is the text after the last dot, or the whole name when there is none; it
		// is compared case-sensitively with the comma-separated restricted list.
		String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

		if (Arrays.asList(filePath).contains(extension))
			return false;
		else
			return true;

	}

	private static void removeInvalidNameFiles(Context context, Element inputRootNode, MapList fileMapList) {
		_logger.entry();
		String badChars = SimulationUtil.getProperty(context, "smaSimulationCentral.String.BadCharList");

		MapList badFiles = new MapList();
		ListIterator l = fileMapList.listIterator();

		while (l.hasNext()) {
			HashMap fileMap = (HashMap) l.next();

			String fileName = (String) fileMap.get("FileName");

			boolean badFolderPaths = false;
			String badFolderPathToShow = "";
			List<String> pathList = (List<String>) fileMap.get("pathList");
			// badFolderPaths holds only the result for the last path, though the text shown lists
			// every bad path.
			for (String path : pathList) {
				badFolderPaths = SimulationUtil.checkForNameBadChars(context, path);
				if (badFolderPaths) {
					badFolderPathToShow = badFolderPathToShow + System.getProperty("file.separator") + path;
				}
			}

			boolean badFileName = SimulationUtil.checkForNameBadChars(context, fileName);

			// A bad folder path takes precedence over a bad file name, so each file gets at most
			// one warning.
			if (badFolderPaths) {
				Element errNode = new Element("warningMsg");
				String errMsg = SimulationUtil.getI18NString(context, "Error.ImportExportFolder.BadFileChars", "P1",
						badFolderPathToShow, "P2", badChars);
				errNode.setText(errMsg);
				inputRootNode.addContent(errNode);
				badFiles.add(fileMap);
			} else if (badFileName) {
				Element errNode = new Element("warningMsg");
				String errMsg = SimulationUtil.getI18NString(context, "Error.ImportExport.BadFileChars", "P1", fileName,
						"P2", badChars);
				inputRootNode.addContent(errNode);
				errNode.setText(errMsg);
				badFiles.add(fileMap);
			}
		}
		// Bad files are collected first and removed after the loop, since removing while iterating
		// would break the iterator.
		fileMapList.removeAll(badFiles);

		_logger.exit();
	}

	/**
	 * Returns Maplist of documents from the input xml.
	 */
	private static MapList GetDocumentsFromXML(String inputString) throws Exception {

		MapList docList = new MapList();

		Map docMap;

		Element rootElement = XMLUtil.parseXML(inputString).getRootElement();

		// The XML must have a Documents element and every document a Paths element, otherwise this
		// throws NullPointerException.
		Element docListElem = rootElement.getChild("Documents");
		List docListChildren = docListElem.getChildren();
		Iterator docListIterator = docListChildren.iterator();

		while (docListIterator.hasNext()) {
			docMap = new HashMap();

			Element docElement = (Element) docListIterator.next();
			docMap.put("DocID", docElement.getAttributeValue("DocID"));
			docMap.put("FileName", docElement.getAttributeValue("FileName"));
			docMap.put("FileFormat", docElement.getAttributeValue("FileFormat"));
			docMap.put("FileSize", docElement.getAttributeValue("FileSize"));
			docMap.put("CategoryName", docElement.getAttributeValue("CategoryName"));
			docMap.put("LockIt", docElement.getAttributeValue("LockIt"));
			docMap.put("Append", docElement.getAttributeValue("Append"));
			docMap.put("Store", docElement.getAttributeValue("Store"));
			docMap.put("LocationOverride", docElement.getAttributeValue("LocationOverride"));
			docMap.put("DocDescription", docElement.getAttributeValue("DocDescription"));

			Element pathListElem = docElement.getChild("Paths");
			List PathChildren = pathListElem.getChildren();
			Iterator pathListIterator = PathChildren.iterator();
			StringList pathList = new StringList(PathChildren.size());

			while (pathListIterator.hasNext()) {
				Element pathElement = (Element) pathListIterator.next();
				pathList.add(pathElement.getAttributeValue("path"));
			}

			docMap.put("pathList", pathList);

			docMap.put("processed", "false"); // processed <=> must process the
												// file to updateDB

			docList.add(docMap);
		}

		return docList;

	} // GetDocumentsFromXML


	/**
	 *  This method check if Image file is Allowed
	 * @param context
	 * @param imagePath
	 * @return
	 */
	private static boolean checkIfImage(Context context, String imagePath){

		boolean retValue = false;
		try {
			String allowedImageformat = FrameworkProperties.getProperty(context,
					"emxComponents.ImageManager.AllowedFormats");

			String[] allowedFormats = allowedImageformat.split(",");
			String	imageType= imagePath.substring(imagePath.lastIndexOf(".")+1, imagePath.length()).toLowerCase();
			for(int i = 0; i< allowedFormats.length; i++){
				if(allowedFormats[i].equals(imageType)){
					return true;
				}
			}
		}
		catch (Exception e){
			return retValue;
		}

		return retValue;
	}

	/**
	 * This method checks if any of the Job Executed by the user is Aborted
	 * @param context
	 * @param jobId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static boolean checkIfAbort(Context context, String jobId){

		boolean retVal = false;

		try {


			if("IsightDataService".equals(jobId) ){
				return retVal;
			}

			SimulationJob simulationJob = new SimulationJob(jobId);
			String simDataId="";

			if( null!=simulationJob ){
				simDataId=simulationJob.getInfo(context, DomainConstants.SELECT_ID);
			}

			if (!(simDataId==null)&&(!simDataId.equals(""))){
				Document dataDoc =
						XmlTableUtil.getDocument(context, simDataId, SimulationUtil.getSchemaProperty(context,
								"attribute_Definition"));

				if( null!=dataDoc){
					Element runData = XmlTableUtil.getTable(dataDoc, "RunData", false);
					if( null!=runData ){
						String status = runData.getChildText("AbortFlag");
						if ((status != null) && (status.equalsIgnoreCase("Abort"))) {
							retVal = true;
						}
					}
				}
			}
		} catch (Exception e) {
			return retVal;
		}
		return retVal;
	}

	/**
	 * This method returns the host's general information in XML string.
	 *
	 * @param context
	 * @param hostname
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public String getHostGeneralInfo(Context context, String hostname)
			throws Exception {

		String outputString = "";
		Document doc = null;

		String hostId = SimulationHost.getHostIdFromName(context, hostname);

		if (hostId.length() > 0) {
			SimulationHost simHost = new SimulationHost(hostId);
			if (simHost != null) {
				Element hostGenInfo = simHost.getGeneralInfo(context);
				if (hostGenInfo != null) {
					doc = new Document();
					Element elem = new Element("HostGenInfo");
					doc.setRootElement(elem);
					elem.addContent((Element)hostGenInfo.clone());
					outputString = XMLUtil.toXML(doc);
				}
			}
		}

		return outputString;
	}

	/**
	 * This method returns the host's execution engine directory path of the given host name
	 * @param context
	 * @param hostname
	 * @return
	 * @throws Exception
	 */
	public String getHostExecEngineDir(Context context, String hostname)
			throws Exception {

		String engineDir = "";

		String hostId = SimulationHost.getHostIdFromName(context, hostname);

		if (hostId.length() > 0) {
			SimulationHost simHost = new SimulationHost(hostId);
			if (simHost != null) {
				engineDir = simHost.getExecutionDir(context);
			}
		}

		return engineDir;
	}

	/**
	 * This method updates the old reference of document by new document.
	 *
	 * @param context
	 * @param bean
	 * @param refIds
	 * @throws MatrixException
	 * @throws FrameworkException
	 */
	public static void updateRefIds(Context context, DomainObject bean,
			Map refIds) throws MatrixException, FrameworkException

	{
		try {
			String schemaDOCUMENT = SimulationUtil.getSchemaProperty(context,
					"type_Document");

			String schemaPART   = SimulationUtil.getSchemaProperty(context, "type_Part");
			String schemaREQ    = SimulationUtil.getSchemaProperty(context, "type_Requirement");

			StringList objectSelectForPhyId = new StringList();
			objectSelectForPhyId.addElement("physicalid");
			objectSelectForPhyId.addElement(DomainConstants.SELECT_TYPE);

			int size = refIds.size();
			String objIds[] = new String[size];
			String reps[] = new String[size];

			SIMULATIONS simulations = new SIMULATIONS(bean.getId(context));
			String attributeDefinition = simulations.getAttributeDefinition(context);

			int i = 0;
			Iterator iterator = refIds.entrySet().iterator();
			Iterator iterator2 = refIds.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry me = (Map.Entry) iterator.next();
				objIds[i] = (String) me.getKey();
				reps[i] = (String) me.getValue();
				i++;
			}

			BusinessObjectWithSelectList objWithSelectList;
			objWithSelectList = BusinessObject.getSelectBusinessObjectData(
					context, objIds, objectSelectForPhyId);
			BusinessObjectWithSelectList repIdWithSelectList;

			repIdWithSelectList = BusinessObject.getSelectBusinessObjectData(
					context, reps, objectSelectForPhyId);

			int j = 0;
			while (iterator2.hasNext() && j < size) {
				String type = (String) ((BusinessObjectWithSelect)
						repIdWithSelectList.getElement(j))
						.getSelectData(DomainConstants.SELECT_TYPE);
				String physicalIdRep =  (String) (
						(BusinessObjectWithSelect)repIdWithSelectList
						.getElement(j)).getSelectData("physicalid");
				String physicalIdObj = (String) (
						(BusinessObjectWithSelect)objWithSelectList.
						getElement(j)).getSelectData("physicalid");

				if (TYPE_SIMULATION_DOC_VERSIONED.equals(type)
						|| TYPE_SIMULATION_DOC_NON_VERSIONED.equals(type)
						|| TYPE_DOCUMENTS.equals(type)
						|| schemaDOCUMENT.equals(type)
						|| TYPE_SIMULATION_FOLDER.equals(type)
						|| TYPE_SIMULATION_ATTRIBUTE_GROUP.equals(type)
						|| schemaPART.equals(type) || schemaREQ.equals(type)) {

					if (physicalIdObj != null && physicalIdObj.length() > 0
							&& physicalIdRep != null && physicalIdRep.length() > 0) {
						attributeDefinition = attributeDefinition.replaceAll(
								Pattern.quote(physicalIdObj), physicalIdRep);
					}
				}
				j++;
			}

			W3CUtil.saveXMLIntoAttribute(context, simulations,
					ATTRIBUTE_DEFINITION,
					W3CUtil.loadXml(attributeDefinition));

		} catch (Exception e) {
			String phaseName;
			StringBuilder tnrbuilder = new StringBuilder();
			tnrbuilder.append("smaSimulationCentral.ExportImport.Error.");
			tnrbuilder.append("UpdateRefids");
			phaseName   = StringResource.format(SimulationUtil.getI18NString(
					context, tnrbuilder.toString()), "P1",SimulationUtil.
					getTNR(context, bean.getId(context))[1]);

			throw new MatrixException(phaseName + "\n" + ErrorUtil.getMessage(e));
		}

	}

	/**
	 * Method is used to set the Attributes of Method.
	 *
	 * @param objectElement
	 * @param method
	 */
	private static void setExportMethodAttributes(Element objectElement,
			String method) {
		objectElement.setAttribute("Method", method);
		objectElement.setAttribute("LockIt", Boolean.toString("checkout".equals(method)));
		objectElement.setAttribute("ReadOnly", Boolean.toString("downloadReadOnly".equals(method)));
	}

	/**
	 * This method is used to get the data of document.
	 *
	 * @param context
	 * @param advisorId
	 * @param objectElement
	 * @param ruleName
	 * @param docId
	 * @param connectorName
	 * @param cmd
	 * @param exportMethod
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static boolean setDataHandlerDocumentData(Context context,
			String advisorId, Element objectElement, String ruleName,
			String docId, String connectorName, String cmd, String exportMethod)
					throws Exception {

		boolean retObjectSet = true;
		DomainObject object = new DomainObject(docId);
		StringList slDocumentSelectables = new StringList(4);
		slDocumentSelectables.add(DomainConstants.SELECT_TYPE);
		slDocumentSelectables.add(CommonDocument.SELECT_TITLE);
		slDocumentSelectables.add(DomainConstants.SELECT_NAME);
		slDocumentSelectables.add(DomainConstants.SELECT_REVISION);

		Map documentAttributesMap = object.getInfo(context,
				slDocumentSelectables);
		String type = (String) documentAttributesMap
				.get(DomainConstants.SELECT_TYPE);
		String title = (String) documentAttributesMap
				.get(CommonDocument.SELECT_TITLE);
		String docName = (String) documentAttributesMap
				.get(DomainConstants.SELECT_NAME);
		String revision = (String) documentAttributesMap
				.get(DomainConstants.SELECT_REVISION);

		objectElement.setAttribute("DocID", docId);
		objectElement.setAttribute("type", type);
		objectElement.setAttribute("DocName", docName);
		objectElement.setAttribute("revision", revision);
		objectElement.setAttribute("DocTitle", title);
		objectElement.setAttribute("CategoryName", "");
		objectElement.setAttribute("FileFormat", "");
		objectElement.setAttribute("FileName", "");
		objectElement.setAttribute("FileSize", "0");
		objectElement.setAttribute("RuleName", ruleName);
		objectElement.setAttribute("LockAccess", "false");
		String strNoFileMessage = SimulationUtil.getI18NString(context,
				"smaSimulationCentral.ExportPreview.Warning.DocumentHasNoFile");
		objectElement.setAttribute("htmlIcon",
				"\"../common/images/iconStatusError.gif\" alt=\""
						+ strNoFileMessage + "\" title=\"" + strNoFileMessage
						+ "\"");
		objectElement.setAttribute("ExecutablePath", "");
		objectElement.setAttribute("CommandLine", cmd);
		objectElement.setAttribute("Method", exportMethod);

		if (object.isKindOf(context,SimulationUtil.getSchemaProperty(
				context,"type_PLMReference"))) {
			String strExternalID = object.getAttributeValue(context,
					SimulationUtil.getSchemaProperty(
							context, "attribute_PLMEntity.PLM_ExternalID"));

			if (strExternalID != null && strExternalID.length() != 0) {
				docName = strExternalID;
			}

			objectElement.setAttribute("Name", strExternalID);
			objectElement.setAttribute("DocName", docName);
			objectElement.setAttribute("Role",
					VPLMCommonNavService.getSecurityContextRole(context).substring(5));

			PLMCoreModelerSession plmSession = VPLMCommonNavService.getSession(context);
			try {
				plmSession.openSession();
				String fullUUID = VPLMCommonNavService.getCommonNav(plmSession).getPlmId(docId.replaceAll(",", ""));
				String providerUUID = fullUUID.substring(fullUUID.lastIndexOf(',') + 1, fullUUID.lastIndexOf(')'));
				objectElement.setAttribute("PLMID", fullUUID);
				objectElement.setAttribute("Provider", providerUUID);
			} finally {
				plmSession.closeSession(true);
			}

			String strAttributeDefinition = SimulationUtil.getSchemaProperty(context,
					"attribute_Definition");
			Element execRuleValues = getRuleExporterImporterOptionsTable(context,
					advisorId, strAttributeDefinition,
					"ImportRules", ruleName);
			if (null != execRuleValues) {
				new SimulationActivity(advisorId);
				String strConnectorId = ConnectorUtil.getConnectorIdFromUUID(context,
						advisorId, connectorName);
				ConnectorUtil.getCommandOptions(context, execRuleValues,
						strConnectorId, objectElement);
			}
		}
		return retObjectSet;
	}

	/**
	 *
	 * @param context
	 * @param strParentID
	 * @param strAttributeDefinition
	 * @param ruleType
	 * @param ruleName
	 * @return
	 * @throws Exception
	 */
	public static Element getRuleExporterImporterOptionsTable(Context context,
			String strParentID, String strAttributeDefinition,
			String ruleType, String ruleName) throws Exception {

		return getRuleExporterImporterOptionsTable( context, strParentID,
				strAttributeDefinition,  ruleType,  ruleName, null);
	}

	/**
	 *
	 * @param context
	 * @param strParentID
	 * @param strAttributeDefinition
	 * @param ruleType
	 * @param ruleName
	 * @param dataHandlerName optional data handler the rule must also match
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static Element getRuleExporterImporterOptionsTable(Context context,
			String strParentID, String strAttributeDefinition,
			String ruleType, String ruleName, String dataHandlerName) throws Exception {

		Document doc = getXMLDoc(context, strParentID, strAttributeDefinition);

		if (doc == null) {
			return null;
		}

		Element elemTable = doc.getRootElement();
		Element rules = null;

		if (elemTable != null && ruleType != null) {
			rules = elemTable.getChild(ruleType);
		}

		if ((rules == null)
				&& (("ExportRules".equals(ruleType))
						|| ("ImportRules".equals(ruleType)) || ("DeleteRules"
						.equals(ruleType)))) {
			if ("FlowItem".equals(elemTable.getName())) {
				DomainObject domObj = new DomainObject(strParentID);
				String attributeDefinitionValue = domObj
						.getAttributeValue(context,ATTRIBUTE_DEFINITION);
				String strRule = XmlTableUtil.getAllDataProcessorRule(context,
						XmlTableUtil.parseattributeXML(attributeDefinitionValue), ruleType);
				if (null != strRule) {
					doc = XmlTableUtil.toDocument(strRule);
					rules = doc.getRootElement();
				}
			}
		}
		if (null == rules) {
			return null;
		} else {
			Element ruleRow;
			List ruleRows = rules.getChildren();
			Iterator ruleRowsIOt = ruleRows.iterator();
			while (ruleRowsIOt.hasNext()) {
				ruleRow = (Element) ruleRowsIOt.next();
				String name = "";
				String dataHander = "";
				Map columnMap = new HashMap();
				List attributeList = ruleRow.getAttributes();
				Iterator attributeIOt = attributeList.iterator();
				while (attributeIOt.hasNext()) {
					com.matrixone.jdom.Attribute attribute = (com.matrixone.jdom.Attribute) attributeIOt
							.next();
					if (attribute.getName().equals("name")) {
						name = attribute.getValue();
					} else if (attribute.getName().equals("dataHandler")) {
						dataHander = attribute.getValue();
					}
					columnMap.put(attribute.getName(), attribute.getValue());
				}
				// With a data handler given, the rule must match both name and data handler
				if( null!=dataHandlerName && !dataHandlerName.equals("") ){
					if (ruleName.equals(name)&& dataHandlerName.equalsIgnoreCase(dataHander)) {
						return (Element) ruleRow.getChild("Values");
						}
				}else {
					if (ruleName.equals(name) && dataHander.length() > 0) {
						return (Element) ruleRow.getChild("Values");
					}
				}
			}
		}
		return null;
	}

	/**
	 *
	 * @param context
	 * @param sDocuentObjId
	 * @return StringList
	 * @throws FrameworkException
	 */
	@SuppressWarnings("unchecked")
	private static StringList getALLCAT(Context context, String sDocuentObjId)
			throws FrameworkException{

		DomainObject catobject = new DomainObject();
		StringList StrlCatName = new StringList();
		catobject.setId(sDocuentObjId);
		StringList relObjSelect = new StringList(1);
		relObjSelect.add(DomainConstants.SELECT_NAME);

		String schemaRelationshipSimulationCategory = SimulationUtil
				.getSchemaProperty(context, "relationship_SimulationCategory");

		//Get all Categories related to the Documents
		MapList lst = catobject.getRelatedObjects(context,
								new String(schemaRelationshipSimulationCategory), //relationshipPattern
								SimulationUtil.getSchemaProperty(context, "type_SimulationCategory"), //  objectPattern
								false, //get To relationship
								true, //get From relationship
								1, // recurseToLevel
								relObjSelect, //objectSelects
								null, //relationshipSelects
								null, // objectWhere
								null, // relationshipWhere
								0, // limit a fetch to the returned number of records
								null,
								null, null);

		ListIterator itr = lst.listIterator();
		while (itr.hasNext()) {
			Map catData = (Map) itr.next();
			String strCatName = (String)catData.get(DomainConstants.SELECT_NAME);
			StrlCatName.addElement(strCatName);
		}

		return StrlCatName;
	}


	/**
	 * This method search the Child recursively under a tree for Documents.
	 *
	 * @param context
	 * @param listAllRelOfDocuments
	 * @param objectID
	 * @param activityId
	 * @param folderIds
	 * @param folderNames
	 */
	@SuppressWarnings("unchecked")
	private static void recurseThroughBOandAddDocs(Context context,
			MapList listAllRelOfDocuments, String objectID,String activityId, StringList folderIds, StringList folderNames) {
		try {

			DomainObject domObj = new DomainObject();
			StringBuilder strbRelationship = new StringBuilder();
			domObj.setId(objectID);
			MapList simRuleList = getAllRules(context, activityId,SimulationUtil.getSchemaProperty(context, "attribute_Definition"),
					"ExportRules", null);
			customBuilder(context, strbRelationship, "ExportBO.DOCRelationship");

			StringBuilder strbType = new StringBuilder();
			strbType.append(SimulationUtil.getSchemaProperty(context,DomainConstants.TYPE_DOCUMENT));
			strbType.append(",").append(SimulationUtil.getSchemaProperty(context,"type_SimulationDocument_NonVersioned"));
			strbType.append(",").append(SimulationUtil.getSchemaProperty(context,"type_SimulationDocument_Versioned"));

			StringList slSelecteblesFile = new StringList();
			slSelecteblesFile.add(DomainConstants.SELECT_ID);
			slSelecteblesFile.add(DomainConstants.SELECT_NAME);
			slSelecteblesFile.add("physicalid");
			slSelecteblesFile.add(DomainConstants.SELECT_TYPE);
			slSelecteblesFile.add(DomainConstants.SELECT_REVISION);

			Iterator simItrt = simRuleList.iterator();
			Map simMap ;
			String relDocument = SimulationUtil.getSchemaProperty(context,	DomainConstants.RELATIONSHIP_REFERENCE_DOCUMENT);
			while (simItrt.hasNext()) {
				simMap = new HashMap();
				simMap = (Map) simItrt.next();
				String boId = (String) simMap.get("BuSOID");
				String onlyObjectId = SlmUtil.getPLMObjectIDfromUUID(context,activityId,boId,SimulationUtil.
						getSchemaProperty(context, "relationship_SimulationData"),"",true);
				if(null!=onlyObjectId && !onlyObjectId.equals(objectID)){
					continue;
				}
				domObj.setId(onlyObjectId);

				if("true".equalsIgnoreCase((String) simMap.get("refdoc"))){
					if (!strbRelationship.toString().contains(relDocument)) {
						if (strbRelationship.length() > 0) {
							strbRelationship.append(",");
						}
						strbRelationship.append(relDocument);
					}
				}

				if(SimulationUtil.checkForReadAccessOnBusinessObject(context, onlyObjectId)){
					StringList IdList = new StringList();
					IdList.addElement(onlyObjectId);
					if ("true".equalsIgnoreCase((String) simMap.get("TreeExport"))) {
						IdList = getTreeIds(context, domObj, false, IdList);
					}
					recurseAndFindAllDocsOnTree(context,IdList,listAllRelOfDocuments,
							strbRelationship,strbType, slSelecteblesFile,folderNames,folderIds,simMap);
				}
			}
		} catch (Exception exp) {
			// Errors while collecting the documents are ignored
		}
	}

	/**
	 * This method appends the range values of the given key to the string builder, comma separated.
	 * @param context
	 * @param strb
	 * @param strKey
	 */
	public static void customBuilder(Context context, StringBuilder strb,String strKey){

		StringList slReturn = SimulationUtil.getRangeList(context, strKey);
		Iterator relItr = slReturn.iterator();
		while (relItr.hasNext()) {
			strb.append((String) relItr.next());
			if (relItr.hasNext()) {
				strb.append(",");
			}
		}
	}


	/**
	 * This private method searches the Tree under a ObjectID and check the BusinessObject for Document
	 * and put them in MapList.
	 * @param context
	 * @param IdList
	 * @param listAllRelOfDocuments
	 * @param strbRelationship
	 * @param strbType
	 * @param slSelecteblesFile
	 * @param folderNames
	 * @param folderIds
	 * @param ruleMap
	 */
	@SuppressWarnings("unchecked")
	private static void recurseAndFindAllDocsOnTree(Context context,
			StringList IdList, MapList listAllRelOfDocuments,
			StringBuilder strbRelationship, StringBuilder strbType,StringList slSelecteblesFile,
			StringList folderNames, StringList folderIds, Map ruleMap){
		try {
			Iterator docListIt;
			Map MapTotal;
			Map mapReturn;
			MapList tempMlDocumentIDs;
			DomainObject domBO = new DomainObject();
			Iterator itt = IdList.iterator();
			String strStripedDocumentName;
			String strRuleName = (String) ruleMap.get("name");
			String strRuleId = (String) ruleMap.get("id");
			while (itt.hasNext()) {
				String rootID = (String) itt.next();
				domBO.setId(rootID);
				tempMlDocumentIDs = new MapList();
				tempMlDocumentIDs = domBO.getRelatedObjects(context,
						strbRelationship.toString(),	// relationship pattern
						strbType.toString(),//type pattern
						slSelecteblesFile,	// object selects
						null,				// relationship selects 
						true,				// to direction 
						true,				// from direction 
						(short) 0,			// recursion level 
						null,				//Whereclause
						null,				//relationship where clause
						0,
						null,
						null,
						null);
				docListIt = tempMlDocumentIDs.iterator();

				while (docListIt.hasNext()) {
					mapReturn = new HashMap();
					MapTotal = (Map) docListIt.next();
					Map mapTemp = new HashMap();
					String objId = (String) MapTotal.get(DomainConstants.SELECT_ID);
					String name = (String) MapTotal.get(DomainConstants.SELECT_NAME);

					strStripedDocumentName = name.substring(0, name.indexOf("-"));

					//get the files associated with the document
					domBO.setId(objId);

					StringList listDocFilesName = null;
					StringList selectFileStmts = new StringList(8);
					selectFileStmts.add("format.file.format");
					selectFileStmts.add("format.file.name");

					Map objFileInfoList = null;
					objFileInfoList = domBO.getInfo(context, selectFileStmts);
					listDocFilesName = (StringList) objFileInfoList.get("format.file.name");
					mapTemp.put("DocID", MapTotal.get(DomainConstants.SELECT_ID));
					mapTemp.put("DocName", MapTotal.get(DomainConstants.SELECT_NAME));
					mapTemp.put("FileName", MapTotal.get(DomainConstants.SELECT_NAME));
					mapTemp.put("DocTitle", strStripedDocumentName);
					mapTemp.put("DocFiles", listDocFilesName);
					mapTemp.put("DocContentRelId", "");
					mapTemp.put("DocImpactRel", "");
					mapTemp.put("DocType", MapTotal.get(DomainConstants.SELECT_TYPE));
					mapTemp.put("DocContentRel", "");
					mapTemp.put("FolderIDs", folderIds);
					mapTemp.put("CategoryName", "");
					mapTemp.put("physicalid", MapTotal.get("physicalid"));
					mapTemp.put("CategoryID", "");
					mapTemp.put("FolderNames", folderNames);
					mapTemp.put("RuleName", strRuleName);
					mapTemp.put("RuleID", strRuleId);
					mapTemp.put("BOdoc", "true");
					mapTemp.put("revision",	MapTotal.get(DomainConstants.SELECT_REVISION));
					listAllRelOfDocuments.add(mapTemp);
				}
			}
		} catch (Exception e) {
			// Errors while collecting the documents are ignored
		}

	}

	/**
	 * It adds a child Element <Attribute> to the element objectElement.
	 * For each business object this method will find the list of specified attributes defined in
	 * the Document object passed. If there aren't any specified attributes then all
	 * attributes are exported.
	 * @param context
	 * @param objStrlBORelationshipIds
	 * @param objectElement
	 * @param objMapSimRuleDetails
	 * @param folders
	 */
	@SuppressWarnings("unchecked")
	private static void getAttributeDataElement(Context context,
			StringList objStrlBORelationshipIds, Element objectElement,
			Map objMapSimRuleDetails, StringList folders) {


		try {

			Iterator stnx = objStrlBORelationshipIds.iterator();
			String NewPath = null;
			String PLMPath = "";
			String OldPLMPath = "";

			while (stnx.hasNext()) {
				String strBusinessObjectIDStatement = (String) stnx.next();
				String objId = strBusinessObjectIDStatement;
				try {
					int intIndexOfPipe = strBusinessObjectIDStatement.indexOf("|");
					int intLastIndexOfSlash = strBusinessObjectIDStatement.length();
					objId = strBusinessObjectIDStatement.substring(0, intIndexOfPipe);
					PLMPath = strBusinessObjectIDStatement.substring(intIndexOfPipe + 1,intLastIndexOfSlash);
				} catch (Exception e) {
					// No path part: the whole statement is the object id
				}

				DomainObject busobject = new DomainObject();
				if(!SimulationUtil.checkForReadAccessOnBusinessObject(context, objId)){
					continue;
				}

				Element refElement;
				String specifiedAttributes = (String) objMapSimRuleDetails.get("Attributes");

				// No attributes specified. Get all attributes
				boolean attrFilterFlag = false;

				if ("".equals(specifiedAttributes) || "*".equals(specifiedAttributes)) {
					attrFilterFlag = true;
				}

				String specifiedPLMParameters = (String) objMapSimRuleDetails.get("BOplmParameters");

				// No plm parameters specified. Get all plm parameters
				boolean PLMattrFilterFlag = false;

				if ("".equals(specifiedPLMParameters) || "*".equals(specifiedPLMParameters)) {
					PLMattrFilterFlag = true;
				}
				String busName = "";
				String typeName = "";

				StringBuilder queryBuilder = new StringBuilder();
				queryBuilder.append("print bus $1").append(" select $2").append(" dump $3");

				busName= MqlUtil.mqlCommand(context,queryBuilder.toString(), new String[] { objId,
						DomainConstants.SELECT_NAME, "|" });

				StringBuilder typeBuilder = new StringBuilder();
				typeBuilder.append("print bus $1").append(" select $2").append(" dump $3");

				typeName = MqlUtil.mqlCommand(context,typeBuilder.toString(), new String[] { objId,
						DomainConstants.SELECT_TYPE, "|" });

				NewPath = getPath(folders, NewPath, busName, PLMPath, OldPLMPath);
				OldPLMPath = PLMPath;

				refElement = new Element("Object");
				refElement.setAttribute("name", busName);
				refElement.setAttribute("type", typeName);
				refElement.setAttribute("Path", NewPath);
				objectElement.addContent(refElement);

				Element attrElementData = null;
				Element plmparamElementData = null;

				attrElementData = new Element("AttributeData");
				refElement.addContent(attrElementData);
				plmparamElementData = new Element("PLMParamterData");
				refElement.addContent(plmparamElementData);
				busobject.setId(objId);
				BusinessObjectAttributes busAttributes = busobject
						.getAttributes(context);

				getPLMParamters(context, busobject,
						specifiedPLMParameters, PLMattrFilterFlag,
						plmparamElementData);

				// specified attributes. get all specified attributes
				Iterator alIt = busAttributes.getAttributes().iterator();
				while (alIt.hasNext()) {
					Attribute attrib = (Attribute) alIt.next();
					String attName = attrib.getName();
					String attValue = attrib.getValue();
					if (!attrFilterFlag) {
						if (!specifiedAttributes.contains(attName)) {
							continue;
						}
					}

					Element attribute = new Element("Attribute");
					Element valueElement = new Element("Value");
					attribute.setAttribute("name", attName);
					valueElement.setAttribute("Value", attValue);
					attribute.addContent(valueElement);
					attrElementData.addContent(attribute);
				}
			}
		} catch (Exception e) {
			new Element("Attribute");
		}
	}

	/**
	 * This method searches business objects connected to the given advisorId or
	 * parent id based on the configurable settings and returns the list of business
	 * object ids.
	 *
	 * @param context
	 * @param businessObject
	 * @param checkPath
	 * @param objStrlBORelationshipIds
	 * @return StringList
	 */
	@SuppressWarnings("unchecked")
	private static StringList getTreeIds(Context context, DomainObject businessObject,
			boolean checkPath, StringList objStrlBORelationshipIds) {

		StringList output = new StringList(1);
		output.addElement(DomainConstants.SELECT_ID);
		if (checkPath) {
			output.addElement("level");
		}

		// relationship and type patterns from the configured range lists
		StringBuilder laConfigStrRels = new StringBuilder();
		StringBuilder laConfigStrTypes = new StringBuilder();

		try {

			customBuilder(context, laConfigStrRels, "ExportBO.Relationship");
			customBuilder(context, laConfigStrTypes, "ExportBO.Type");

			MapList structItr = null;
			//Get all the connected objects.
			structItr = businessObject.getRelatedObjects(context, 			// context
					laConfigStrRels.toString(),//relationship pattern
					laConfigStrTypes.toString(),// type pattern
					output, 		// object selects
					null, 			// relationship selects
					false, 			//to direction
					true, 			//from direction
					(short) 0, 		// recursion level
					"",				// object where clause
					"",
					null,
					null, null);

			Iterator structIter = structItr.iterator();
			while (structIter.hasNext()) {
				Map connectedObject = new HashMap();
				connectedObject = (Map) structIter.next();
				String boId = (String) connectedObject.get(DomainConstants.SELECT_ID);
				String level = (String) connectedObject.get("level");

				// the level number is included in the business object id when the path is needed
				if (checkPath) {
					boId = boId + "|" + level;
				}

				if (!objStrlBORelationshipIds.contains(boId)) {
					objStrlBORelationshipIds.add(boId);
				}
			}

		} catch (Exception e) {
			objStrlBORelationshipIds = new StringList();
		}

		return objStrlBORelationshipIds;
	}

	/**
	 * Check for the existence of a particular file name in the list of files.
	 * @param listDocFiles
	 * @param FileName
	 * @return boolean
	 */
	@SuppressWarnings("unchecked")
	private static boolean containsInDocFiles(StringList listDocFiles,
			String FileName) {
		try {
			String str = "";
			Iterator docfilesItr = listDocFiles.iterator();
			while (docfilesItr.hasNext()) {
				str += "," + (String) docfilesItr.next();
			}
			if (str.contains(FileName)) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * It will get all the Business Object id connected and the physical id path of each object..
	 *
	 * @param context
	 * @param objectId
	 * @return StringList
	 */
	private static StringList searchForBusinessObjectsPaths(Context context,
			String objectId) {
		StringList businessObjects = new StringList();
		MapList connectedBOMapList = new MapList();
		try {
			connectedBOMapList = getAllBusinessObjects(context, objectId, connectedBOMapList);
			businessObjects = populateListWithAllBusinessObjectPathDetails(context, connectedBOMapList, businessObjects);

		} catch (Exception e) {
			businessObjects = new StringList();
		}
		return businessObjects;
	}

	/**
	 * This method will search and provide all the BusinessObject connected to
	 * the object id connected to advisor..
	 * @param context
	 * @param parentId
	 * @param connectedBOMapList
	 * @return MapList
	 * 
	 */
	@SuppressWarnings("unchecked")
	private static MapList getAllBusinessObjects(Context context, String parentId, MapList connectedBOMapList) {
		try {
			DomainObject boParent = new DomainObject(parentId);
			StringList busSelects = new StringList();
			StringList typeSelects = new StringList();
			StringList relSelects = new StringList();
			initDeclarations(context, typeSelects, relSelects, busSelects);
		
			connectedBOMapList = boParent.getRelatedObjects(context, 	// context
					relSelects.get(0).toString(), // relationship pattern
					typeSelects.get(0).toString(),// type pattern
					false,			// to direction
					true, 			// from direction
					0, 				// recursion level
					busSelects, 	// object selects
					null, null, null, 0,null,null,null);

		} catch (Exception e) {
			connectedBOMapList = new MapList();
		}
		return connectedBOMapList;

	}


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
    StringList slObjectInterfaceList = objObject.getInfoList(context, "interface.name");
  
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


    public static MapList getAllDocsWithoutObjectParam(Context context, String objectId, StringList selects) throws Exception {
        MapList localMapList = new MapList();
        MapList  localImpactList         = new MapList();
        int     previousFolderDepth      = 0;
        String  previousFolderDepthType  = "";
        String  docId                    = "";
        String  docConnId                = "";


        StringList  previousFolderIds    = new StringList();
        StringList  previousFolderNames  = new StringList();
        Map         docMap = null;

        // most items local to this fn that are used for lookups or checks
        String folderType                  = SimulationUtil.getSchemaProperty(context, "type_SimulationFolder");
        String foldersType                 = SimulationUtil.getSchemaProperty(context, "type_SimulationFolders");
        String categoryRel                 = SimulationUtil.getSchemaProperty(context, "relationship_SimulationCategory");
        String subFolderRel                = SimulationUtil.getSchemaProperty(context, "relationship_SimulationSubFolder");
        String objectProtectedInputRel     = SimulationUtil.getSchemaProperty(context, "relationship_SimulationInput");
        String simulationOutputRel         = SimulationUtil.getSchemaProperty(context, "relationship_SimulationOutput");
        String relSimDatRel                = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Owned");
        String relRefDoc                   = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
        String plmRefType                  = SimulationUtil.getSchemaProperty(context, "type_PLMReference");
        String simDataRel                  = SimulationUtil.getSchemaProperty(context, "relationship_SimulationData");
        String plmCoreRepRefType           = SimulationUtil.getSchemaProperty(context, "type_PLMCoreRepReference");
        String vpmRefType                  = SimulationUtil.getSchemaProperty(context, "type_VPMReference");
        String simObjectGenericType        = SimulationUtil.getSchemaProperty(context, "type_SIMObjSimulationObjectGeneric");
        String projectVaultType            = SimulationUtil.getSchemaProperty(context, "type_ProjectVault");
        String subVaultRel                 = SimulationUtil.getSchemaProperty(context, "relationship_SubVaults");
        String vaultedDocRel               = SimulationUtil.getSchemaProperty(context, "relationship_VaultedDocuments");
        String folderRel                   = SimulationUtil.getSchemaProperty(context, "relationship_LinkedFolders");

        // list of custom types/rels
        String rsCustomProp = SimulationContentUtil.getContentCustomProperty(context, "smaSimulationCentral.Content.Custom.Relationships");
        String typesCustomProp =SimulationContentUtil.getContentCustomProperty(context, "smaSimulationCentral.Export.Custom.ObjectTypes");
        // done here because we use it in an optimum select list
        String fullAttrUuidName = SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_Name");
        String vPMFileNameAttr = SimulationUtil.getAttributeSelect(context, fullAttrUuidName);

        // Get the CI Type.
        String requirementType          = SimulationUtil.getSchemaProperty(context, "type_Requirement");
        String testCaseType             = SimulationUtil.getSchemaProperty(context, "type_TestCase");
        String useCaseType              = SimulationUtil.getSchemaProperty(context, "type_UseCase");
        String chapterType              = SimulationUtil.getSchemaProperty(context, "type_Chapter");
        //CAD changes - start
        String MCADModelType             = SimulationUtil.getSchemaProperty(context, "type_MCADModel");
        String MCADDrawingType           = SimulationUtil.getSchemaProperty(context, "type_MCADDrawing");
        //CAD changes - end
        String testExecutionType             = SimulationUtil.getSchemaProperty(context, "Test Execution");

        //Optimization parametrics - Start - Get type Approximation
        final String TYPE_APPROXIMATION = SimulationUtil.getSchemaProperty(context, "type_Approximation");

        String typesToExpand = foldersType + "," + CommonDocument.TYPE_DOCUMENTS + "," + plmRefType + "," + projectVaultType;
        String typesToDisplay = typesToExpand.concat( "," + requirementType + "," + testCaseType + "," + useCaseType + "," + chapterType + "," +TYPE_APPROXIMATION + "," +testExecutionType);

        DomainObject dObj = new DomainObject();
        dObj.setId(objectId);

        StringList queryBusinessObjectSelects = new StringList(2);
        queryBusinessObjectSelects.add("type");
        queryBusinessObjectSelects.add("revision");
        queryBusinessObjectSelects.add("name");
        queryBusinessObjectSelects.add("physicalid");
        queryBusinessObjectSelects.add(vPMFileNameAttr);
        queryBusinessObjectSelects.add("attribute[Title]");
        queryBusinessObjectSelects.add("format.file.name");

        // Add the following properties for resolving relationships to active version
        queryBusinessObjectSelects.add("locker");
        queryBusinessObjectSelects.add("locked");
        queryBusinessObjectSelects.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);

        queryBusinessObjectSelects.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
        queryBusinessObjectSelects.add(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
        queryBusinessObjectSelects.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION);

        queryBusinessObjectSelects.add("description");
        //CAD Changes - start
        queryBusinessObjectSelects.add("type.kindof[" + MCADModelType + "]");
        queryBusinessObjectSelects.add("type.kindof[" + MCADDrawingType + "]");
        queryBusinessObjectSelects.add("type.kindof["+ testExecutionType +"]");
        queryBusinessObjectSelects.add(SELECT_ATTRIBUTE_VPM_FILE_NAME);
        queryBusinessObjectSelects.add(SELECT_IS_KIND_OF_VPM);
        //CAD Changes - end

        // Create a new list for get select so we don't corrupt the one
        // used for the expand
        StringList queryBusinessObjectSelectswithId = new StringList(queryBusinessObjectSelects);
        queryBusinessObjectSelectswithId.add("id");

        BusinessObjectWithSelectList queryResults = BusinessObject.getSelectBusinessObjectData(context, (String[]) selects.toArray(new String[0]),
        queryBusinessObjectSelectswithId);

        // perform query on the list of object ids passed in
        Iterator queryResultsIT = queryResults.iterator();
        // loop through results and store each one as a level 1 Simulation Data entry,
        // it is handled together with the expanded objects in the next loop.

        MapList simulationDocs = new MapList();
        StringList activeVersionDocs = new StringList(new String[] { "from[Active Version].to.attribute[Title]",
                "from[Active Version].to.revision", "from[Active Version].to.locker" });
        while (queryResultsIT.hasNext()) {
            Map simDataRelMap = new HashMap();
            BusinessObjectWithSelect queryResultBO = (BusinessObjectWithSelect) queryResultsIT.next();
            String type = queryResultBO.getSelectData("type");
            Iterator queryBusinessObjectSelectswithIdIT = queryBusinessObjectSelectswithId.iterator();
            while (queryBusinessObjectSelectswithIdIT.hasNext()) {
                String queryBOSelect = (String) queryBusinessObjectSelectswithIdIT.next();
                String queryBOSelectData;
                if (type.equals(TYPE_SIMULATION_DOC_NON_VERSIONED) && activeVersionDocs.contains(queryBOSelect)) {
                    continue;
                } else {
                    queryBOSelectData = queryResultBO.getSelectData(queryBOSelect);
                }
                if (queryBOSelectData != null && queryBOSelectData.contains("\u0007")) {
                    simDataRelMap.put(queryBOSelect, new StringList(queryBOSelectData.split("\u0007")));
                } else {
                    simDataRelMap.put(queryBOSelect, queryBOSelectData);
                }
            }
            simDataRelMap.put("DocContentRel", RELATIONSHIP_SIMULATION_DATA);
            simDataRelMap.put("DocID", queryResultBO.getSelectData("physicalid"));
            simDataRelMap.put("relationship", "Simulation Data");
            simDataRelMap.put("level", "1");
            simDataRelMap.put("DocID", queryResultBO.getSelectData("id"));

            simulationDocs.add(simDataRelMap);

        }

        // Get all Optimization/CAD parameter types and add them to the selects and types
        HashMap chooserMap = SimulationUtil.getChooserMap(context, false);
        Iterator chooserMapIterator = chooserMap.entrySet().iterator();
        while (chooserMapIterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) chooserMapIterator.next();
            String map_Name = (String) mapEntry.getKey();
            String map_Value = SimulationUtil.getSchemaProperty(context, map_Name);
            queryBusinessObjectSelects.add("type.kindof[" + map_Value + "]");
            //Add the type to type selects as well
            typesToDisplay = typesToDisplay.concat( "," + map_Value);
        }
        //Optimization Parametrics - End
        queryBusinessObjectSelects.add("attribute[CAD Type]");
        //Custom CI
        StringBuilder objtypesAddedToExportBO = new StringBuilder();
        StringBuilder relstypesAddedToExportBO = new StringBuilder();
        customBuilder(context, objtypesAddedToExportBO, "ExportBO.Type");
        customBuilder(context, relstypesAddedToExportBO, "ExportBO.Relationship");

        if(typesCustomProp != null){
            typesToDisplay = typesToDisplay + "," + typesCustomProp + "," + objtypesAddedToExportBO.toString();
        }
        String proposedRELTypes = new String(categoryRel + "," + subFolderRel + "," + objectProtectedInputRel + "," + simulationOutputRel + ","
        + relSimDatRel + "," + relRefDoc + "," + subVaultRel + "," + vaultedDocRel + "," + folderRel);

        if(rsCustomProp != null){
            proposedRELTypes = proposedRELTypes + "," + rsCustomProp + "," + relstypesAddedToExportBO.toString();
        }

        MapList allOwnedRels = dObj.getRelatedObjects(context, // pass in the context
        proposedRELTypes, // relationship types to expand
        typesToDisplay, // object types to include in the Expand
        false, // to-side
        true, // from-side, return to objects only
        0, // expand all levels
        queryBusinessObjectSelects, // get businessobject selectables
        new StringList(new String[] { SELECT_ATTRIBUTE_RELATIONSHIP_UUID }), // application provided relationship selectable
        null, null, 0, null, null, null);

        MapList testRels = new MapList(allOwnedRels);

        // keep one entry per object and relationship name, drop the duplicates
        Iterator allOwnedRelsIT = allOwnedRels.iterator();
        Map relationshipNames = new HashMap();

        while (allOwnedRelsIT.hasNext()) {

            Map allOwnedRelItem = (Map) allOwnedRelsIT.next();
            String objID = (String) allOwnedRelItem.get("id");
            String rel = (String) allOwnedRelItem.get("relationship");

            if (relationshipNames.get(objID) == null) {
                relationshipNames.put(objID, new ArrayList() {
                    {
                        add(rel);
                    }
                });
            } else if (relationshipNames.containsKey(objID) && !((List)relationshipNames.get(objID)).contains(rel)) {
                ((List)relationshipNames.get(objID)).add(rel);
            }
            else
                testRels.remove(allOwnedRelItem);

        }

        allOwnedRels.clear();

        MapList ownedRels = testRels;

        StringList recLevels1_n = SimulationUtil.getRangeList(context, "ExportBO.Type");

        int sz = ownedRels.size();

        String[] getObjs = new String[sz];


        for (int idObjs = 0; idObjs < sz; idObjs++) {
            Map temp = (Map) ownedRels.get(idObjs);
            getObjs[idObjs] = (String) temp.get("id[connection]");
        }

        StringList busSelectes = new StringList("from.id");
        busSelectes.addElement("name");
        busSelectes.addElement("to.id");
        busSelectes.addElement("to.name");
        RelationshipWithSelectList testRelSelResults = null; // read all connections in one call

        testRelSelResults = Relationship.getSelectRelationshipData(context, getObjs, busSelectes);

        ownedRels.addAll(simulationDocs);

        if (ownedRels != null) {

            Iterator ownedRelsIT = ownedRels.iterator();

            while (ownedRelsIT.hasNext()) {
                Map mapCompSelect = (Map) ownedRelsIT.next();
                String levelStr = (String) mapCompSelect
                        .get("level");
                int currFolderDepth = Integer.parseInt(levelStr);
                String strSubFolderType = (String) mapCompSelect
                        .get("relationship");
                String relationshipId = (String) mapCompSelect
                        .get("id[connection]");
                String simDocType = (String) mapCompSelect.get("type");
                String simDocId = (String) mapCompSelect.get("id");
                String simDocPhysicalId = (String) mapCompSelect.get("physicalid");
                String simDocRev = (String) mapCompSelect
                        .get("revision");
                String simDocName = (String) mapCompSelect.get("name");
                String simDocExternalID = (String) mapCompSelect.get(vPMFileNameAttr);
                String simDocTitle = (String) mapCompSelect.get("attribute[Title]");
                String simDocDesc = (String) mapCompSelect.get("description");
                String simDocLocker=(String) mapCompSelect.get("locker");
                String simDocLocked=(String) mapCompSelect.get("locked");
                String simDocRelId = (String) mapCompSelect
                        .get(SELECT_ATTRIBUTE_RELATIONSHIP_UUID);

                // Resolve relationship to active version
                StringList simDocActiveLockers = new StringList();
                try {
                    simDocActiveLockers=(StringList)mapCompSelect.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
                } catch (ClassCastException e) {
                    simDocActiveLockers.add((String)mapCompSelect.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER));
            }
                StringList simDocActiveTitles= new StringList();
                try {
                    simDocActiveTitles= (StringList)mapCompSelect.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
                } catch (ClassCastException e) {
                    simDocActiveTitles.add((String)mapCompSelect.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION));
            }
                StringList simDocActiveVersions = new StringList();
                try {
                    simDocActiveVersions= (StringList)mapCompSelect.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
                } catch (ClassCastException e) {
                    simDocActiveVersions.add((String)mapCompSelect.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION));
                    
            }
                simDocRev = (String) mapCompSelect
                        .get("revision");
                String FlmRev = (String) mapCompSelect
                        .get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);

                StringList docFileFormat = new StringList();
                try {
                    docFileFormat = (StringList) mapCompSelect.get("format.file.name");
                } catch (ClassCastException e) {
                String fileS = (String) mapCompSelect.get("format.file.name");
                docFileFormat.add(fileS);

            }
                 //CAD Change 
                String isKindOFCADDrawing = (String)mapCompSelect.get("type.kindof[MCAD Drawing]");
                String isKindOFCADModel = (String)mapCompSelect.get("type.kindof[MCAD Model]");
                 
                 //Optimization parametrics checks to see if doc is of type Optimization object.
                String isKindOFOptParam = "FALSE";
                Iterator chooserMapIterator1 = chooserMap.entrySet().iterator();
                while (chooserMapIterator1.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) chooserMapIterator1
                            .next();
                    String map_Name = (String) mapEntry.getKey();
                    String map_Value = SimulationUtil.getSchemaProperty(
                            context, map_Name);
                    isKindOFOptParam = (String) mapCompSelect
                            .get("type.kindof[" + map_Value + "]");
                    if ("TRUE".equalsIgnoreCase(isKindOFOptParam))
                        break;
                }
                String cadType = (String) mapCompSelect.get("attribute[CAD Type]");
                switch (currFolderDepth) {
                case 1: {
                    Map categoryInfo = null;
                    Map docHM = null;
                    StringList docInfo = null;
                    previousFolderIds.clear();
                    previousFolderNames.clear();
                    previousFolderDepth = 1;
                    previousFolderDepthType = "category";

                    if (strSubFolderType.equals(simDataRel)) {
                        // simulation data is handled as a document below
                        break;
                    } else if (strSubFolderType.equals(objectProtectedInputRel)
                                || strSubFolderType.equals(simulationOutputRel)) {
                        // just push to the impact list, it is merged into the
                        // document list afterwards.
                        HashMap operationMap = new HashMap();
                        operationMap
                                .put("rel", strSubFolderType);
                        operationMap
                                        .put("type", simDocType);
                        operationMap.put("id", simDocId);
                        localImpactList.add(operationMap);
                        continue;

                    } else {

                        String currID = simDocId;
                        String currName = simDocName;
                        continue;

                    }
                }// end case 1
                default:
                    break;
                }

                // expected
                // folder
                if(simDocType.equals(folderType) ||
                        (simDocType.equals(projectVaultType))) {
                    if (currFolderDepth <= previousFolderDepth) {
                        if (currFolderDepth == previousFolderDepth) {
                            if(previousFolderDepthType.equals("folder")) {
                                previousFolderNames.remove(previousFolderNames.size()-1);
                                previousFolderIds.remove(previousFolderIds.size()-1);
                            }
                        } else {
                            int folderCount = previousFolderDepth - currFolderDepth;
                            if (previousFolderDepthType.equals("folder")) {
                                folderCount += 1;
                            }
                            for ( ; folderCount>0; folderCount--) {
                                previousFolderNames.remove(previousFolderNames.size()-1);
                                previousFolderIds.remove(previousFolderIds.size()-1);
                            }
                        }
                    }
                    previousFolderNames.add(simDocName);
                    previousFolderIds.add(simDocId);
                    previousFolderDepthType = "folder";
                }
                // expected
                // documents and data
                else
                {
                    docMap = new HashMap();

                    Map categoryInfo = getCategoryInfo(simDocId, testRelSelResults);
                    if(categoryInfo!=null){
                        docMap.put("CategoryID",categoryInfo.get("categoryId"));
                        docMap.put("CategoryName",categoryInfo.get("categoryName"));
                    }
                     
                    if (simDocRelId != null && !simDocRelId.isEmpty())
                        docMap.put(SELECT_ATTRIBUTE_RELATIONSHIP_UUID,
                                simDocRelId);

                    //CAD Changes - need PLM phys id in config file for navigation.
                    docMap.put("DocID", simDocId);
                    docMap.put("physicalid", simDocPhysicalId);
                    docMap.put("DocName", simDocName);
                    docMap.put("name", simDocName);
                    docMap.put("type",simDocType);
                    docMap.put("revision",simDocRev);
                    
                    //CAD changes - start
                    if(TYPE_PLMDMT_DOCUMENT.equalsIgnoreCase(simDocType)){
                        String fileName = docFileFormat.remove(0);
                        docMap.put("VPMDocFileStreamName", fileName);
                        //Rename the file name - start
                        String vPMFileName = (String)mapCompSelect.get(SELECT_ATTRIBUTE_VPM_FILE_NAME);
                        String enggFileName = SlmUtil.getEnggDocFileName(vPMFileName);
                        docFileFormat.add(enggFileName);
                        simDocTitle = enggFileName;
                        //rename the file name - end
                    }
                    //CAD changes - end
                    docMap.put("DocTitle", simDocTitle);

                    if (simDocExternalID != null && simDocExternalID.length() > 0)
                        docMap.put("externalID", simDocExternalID);

                    docMap.put("DocContentRel", strSubFolderType);
                    docMap.put("DocContentRelId", relationshipId);
                    docMap.put("revision", simDocRev);
                    docMap.put("DocImpactRel", "None");
                    docMap.put("DocType", simDocType);
                    docMap.put("DocVersionable", FlmRev);
                    docMap.put("DocDescription", simDocDesc);
                    docMap.put("locker", simDocLocker);
                    docMap.put("locked", simDocLocked);
   
                    // resolve relationship to active version
                    docMap.put(CommonDocument.SELECT_MOVE_FILES_TO_VERSION, FlmRev);
    
                    if(simDocActiveLockers!=null) {
                    	docMap.put(CommonDocument.SELECT_ACTIVE_FILE_LOCKER, simDocActiveLockers);
        }

        			if(simDocActiveTitles!=null) {
                    	docMap.put(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION, simDocActiveTitles);
    }

                    if(simDocActiveVersions!=null) {
                    	docMap.put(CommonDocument.SELECT_ACTIVE_FILE_VERSION, simDocActiveVersions);
    }
                    //CAD changes - start
                    docMap.put("isKindOFMCADModel",isKindOFCADModel);
                    docMap.put("isKindOFMCADDrawing",isKindOFCADDrawing);
                    //CAD changes - end
                    
                    // Optimization parametrics--- Start
                    docMap.put("isKindOFOptParam", isKindOFOptParam);
                    // Optimization parametrics--- End
                    //CAD changes - start
                    docMap.put("cadtype",cadType);
                    //CAD changes - end
                    //CAD Changes - retrieving actual properties from backend and sending it down the line.
                    boolean isVPMObject = Boolean.parseBoolean((String)mapCompSelect.get(SELECT_IS_KIND_OF_VPM));
                    if(isVPMObject)
                    {
                        docMap.put("isVPMObject", SimulationConstants.TRUE);
                        final String ATTR_VPM_USAGE_NAME = SimulationUtil.getSchemaProperty(context,"attribute_PLMEntity.V_usage");
                        final String ATTR_VPM_DISCIPLINE_NAME = SimulationUtil.getSchemaProperty(context,"attribute_PLMEntity.V_discipline");
                        String docIDSelect = (String)docMap.get("DocID");
                        DomainObject plmDoc = new DomainObject();
                        plmDoc.setId(docIDSelect);
                        String vpmUsage = plmDoc.getAttributeValue(context, ATTR_VPM_USAGE_NAME);
                        String vpmDiscipline = plmDoc.getAttributeValue(context, ATTR_VPM_DISCIPLINE_NAME);
                        docMap.put("DocVpmUsage", vpmUsage);
                        docMap.put("DocVpmDiscipline", vpmDiscipline);
                        String vpmTypeStr = "";
                        if(plmDoc.isKindOf(context, simObjectGenericType))
                            vpmTypeStr = "Simulation";
                        else if(plmDoc.isKindOf(context, vpmRefType))
                            vpmTypeStr = "Product";
                        else if(plmDoc.isKindOf(context, plmCoreRepRefType))
                            vpmTypeStr = "Representation";
                        else if(plmDoc.isKindOf(context, plmRefType))
                            vpmTypeStr = "Reference";
                        if(!vpmTypeStr.isEmpty())
                            docMap.put("DocVpmType", vpmTypeStr);
                    }
                  //CAD Changes
                    StringList docFileNames = new StringList(docFileFormat.size());
                    for (Iterator it = docFileFormat.iterator(); it
                            .hasNext();) {
                        docFileNames.add((String) it.next());
                    }
                    docMap.put("DocFiles", docFileNames);

                    if (currFolderDepth <= previousFolderDepth) {
                        if (currFolderDepth == previousFolderDepth) {
                            if(previousFolderDepthType.equals("folder")) {
                                previousFolderNames.remove(previousFolderNames.size()-1);
                                previousFolderIds.remove(previousFolderIds.size()-1);
                            }
                        } else {
                            int folderCount = previousFolderDepth - currFolderDepth;
                            if (previousFolderDepthType.equals("folder")) {
                                folderCount += 1;
                            }
                            for ( ; folderCount>0; folderCount--) {
                                if(!previousFolderNames.isEmpty()) {
                                    previousFolderNames.remove(previousFolderNames.size()-1);
                                    previousFolderIds.remove(previousFolderIds.size()-1);
                                }
                            }
                        }
                    }
                    StringList folderNames = new StringList(previousFolderNames.size());
                    for (Iterator folderIterator = previousFolderNames.iterator(); folderIterator.hasNext();) {
                        folderNames.add((String) folderIterator.next());
                    }
                    docMap.put("FolderNames", folderNames);
                    
                    StringList folderIds = new StringList(previousFolderIds.size());
                    for (Iterator folderIterator = previousFolderIds.iterator(); folderIterator.hasNext();) {
                        folderIds.add((String)folderIterator.next());
                    }
                    docMap.put("FolderIDs",folderIds);

                    localMapList.add(docMap);

                    previousFolderDepthType = "document";

                }// end else
                previousFolderDepth = currFolderDepth;
            }// end while ownedRels
        } // end if ownedRels

        
        // ListIterator for the impact list. this iterator will allow us to
        // loop through and
        // set objects as both if appropriate
        ListIterator localImpactListIterator = localImpactList
                .listIterator();
        HashMap impactMap = null;
        String impactRelName = null;
        String impactDocId = null;
        ListIterator iterator = null;
        Map aDocMap = null;
        String aDocId = null;

        while (localImpactListIterator.hasNext()) {
            impactMap = (HashMap) localImpactListIterator
                    .next();
            impactRelName = (String) impactMap.get("rel");
            impactDocId = (String) impactMap.get("id");

            // iterator for maplist of main doc list
            iterator = localMapList.listIterator();

            // aDocMap = hashmap of one line, aDocId = the actual id
            while (iterator.hasNext()) {
                aDocMap = (HashMap) iterator.next();
                aDocId = (String) aDocMap
                        .get("DocID");
                if (aDocId.equals(impactDocId)) {

                    // if both input and output rels on the object
                    String docImpactRel;
                    if (((String)aDocMap
                            .get("DocImpactRel"))
                            .startsWith("Simulation")) {
                        docImpactRel = "both";
                    } else {
                        docImpactRel = impactRelName;
                    }

                    // put new data in docMap, using original key and new value.
                    aDocMap.put("DocImpactRel", docImpactRel);
                }
            }
        }



        // the document list should now contain all the documents we
        // want to display in the tree
        addToExpandList(context, localMapList, recLevels1_n);
        MapList resultsMapList = new MapList();

        // aDocMap = hashmap of one line
        Iterator expandListIterator = localMapList.iterator();
        while (expandListIterator.hasNext()) {
            aDocMap = new HashMap();
            aDocMap = (Map) expandListIterator.next();
            aDocId = (String) aDocMap.get("DocType");
            if(SimulationUIUtil.checkifBOisKindOF(context,null, recLevels1_n, aDocId)) {
                // recurse through the object to get all of its documents
                aDocId = (String)aDocMap.get("DocID");
                resultsMapList.add(aDocMap);
                StringList fldIdStrList = (StringList) aDocMap.get("FolderIDs");
                StringList fldNameStrList = (StringList) aDocMap.get("FolderNames");
                recurseThroughBOandAddDocs(context, resultsMapList, aDocId, objectId,
                		fldIdStrList, fldNameStrList);
            }
            else if(aDocId != null)
            {
                resultsMapList.add(aDocMap);
            }
        }

        return resultsMapList;
    }


    /**
     * Builds the export manifest as XML for the documents reachable from the object. The root
     * holds four children: Documents, warningList, errorList and Folders. When isPreview is true,
     * no lock lookup or connector lookup is done. Documents are then listed for display, including
     * placeholders for documents that have no files. The method also modifies rules: enabled
     * empty-folder rules whose sourceFileName is "NULL" are removed through its iterator.
     */
    @SuppressWarnings({ "unchecked" })
    public static String getExportDocuments_DOWNLOAD(Context context, DomainObject object, boolean isPreview,
            List<? extends Map<String, String>> rules, Map selectedDocs) throws Exception {
        String objectId = object.getId(context);
        _logger.entry(new Object[]{"Getting export documents associated with object with id: " + objectId});
        StringList selectedDocIds = new StringList();
        MapList allDocs;
        if (selectedDocs != null) {
            // each value is pipe separated, the third token being the document id
            for (String value : (Collection<String>) selectedDocs.values()) {
                // A value with fewer than three pipe-separated tokens is skipped. For example,
                // "a|b|123" yields id "123".
                String[] tokens = value.split("\\|");
                if (tokens.length > 2)
                    selectedDocIds.add(tokens[2]);
            }
            allDocs = getAllDocsWithoutObjectParam(context, objectId, selectedDocIds);
        } else {
            allDocs = getAllDocs_DOWNLOAD(context, objectId);
        }
        HashMap folderContentInfo = null;
        Document document = new Document();
        Element rootElement = new Element("ExportRoot");
        document.setRootElement(rootElement);
        Element documentsElement = new Element("Documents");
        rootElement.addContent(documentsElement);
        Element warningListElement = new Element("warningList");
        rootElement.addContent(warningListElement);
        Element errorListElement = new Element("errorList");
        rootElement.addContent(errorListElement);
        Element foldersElement = new Element("Folders");
        rootElement.addContent(foldersElement);
        // With no rules, only a warning is written. Documents, Folders and TotalFileSize stay
        // empty or absent.
        if (rules.isEmpty()) {
            Element warningElement = new Element("warningMsg");
            warningElement.setText("smaSimulationCentral.Export.Warning.NoRules");
            warningListElement.addContent(warningElement);
            _logger.warn("No rules are defined for download");
        } else {
            if (isAnyRefBOFromDwnldRulesMissing(context, rules, object)) {
                Element warningElement = new Element("warningMsg");
                String i18NString = SimulationUtil.getI18NString(context,
                        "smaSimulationCentral.Export.Warning.NoReferenceDocs");
                warningElement.setText(i18NString);
                warningListElement.addContent(warningElement);
                _logger.warn(i18NString);
            }
            Iterator ruleItr = rules.iterator();
            while (ruleItr.hasNext()) {
                Map rule = (Map) ruleItr.next();
                boolean enabled = Boolean.parseBoolean((String) rule.get("enabled"));
                boolean exportEmptyFolders = Boolean.parseBoolean((String) rule.get("exportEmptyFolders"));
                if (enabled && exportEmptyFolders) {
                    _logger.debug("Proceesing empty folder rule: " + rule.toString());
                    String sourceFileName = (String) rule.get("sourceFileName");
                    // Only the literal "NULL" (any case) counts as "no source file". A missing
                    // sourceFileName does not.
                    boolean noSourceFile = sourceFileName == null ? false : sourceFileName.equalsIgnoreCase("NULL");
                    if (noSourceFile) {
                        // The rule is removed from the caller's list, so applyExportRules_DOWNLOAD
                        // and the source-version map below never see it. The folder element is
                        // still built for it. This throws if the list passed in does not support
                        // removal.
                        ruleItr.remove();
                    }
                    String toSideObjId = SimulationDataUtil.getToSideObjId(context, object,
                            (String) rule.get("referenceId"));
                    if (!toSideObjId.isEmpty()) {
                        // Loaded lazily and at most once, and only when some empty-folder rule
                        // resolves to a to-side object.
                        if (folderContentInfo == null) {
                            folderContentInfo = SimulationContentUtil.getContentInfoMapForFolders(context, object);
                        }
                        constructFoldersElement(foldersElement,
                                (SimulationContentUtil.ContentObject) folderContentInfo.get(toSideObjId),
                                ((String) rule.get("exportPath")).equals("includeCategoryFolder"), noSourceFile);
                    }
                }
            }
            MapList exportDocs = applyExportRules_DOWNLOAD(context, rules, allDocs, objectId, warningListElement,
                    errorListElement, selectedDocs);
            HashMap lockedDocs = new HashMap<>();
            HashMap docLockers = new HashMap<>();
            // Lock state is gathered only for a real download. In preview, lockedDocs stays empty,
            // so isDocLocked is always false and no lock error is raised.
            if (!isPreview) {
                StringList checkoutDocIds = new StringList();
                for (Iterator docItr = exportDocs.iterator(); docItr.hasNext();) {
                    Map doc = (Map) docItr.next();
                    String docId = (String) doc.get("DocID");
                    if ("checkout".equals((String) doc.get("exportMethod"))) {
                        checkoutDocIds.add(docId);
                    }
                }
                if (!checkoutDocIds.isEmpty()) {
                    // One batched select covers every checkout document, instead of one query per
                    // document.
                    for (Iterator selectItr = BusinessObject.getSelectBusinessObjectData(context,
                            (String[]) checkoutDocIds.toArray(new String[0]),
                            StringList.create(new String[]{"id", "locked", "locker"}), false).iterator(); selectItr.hasNext();) {
                        BusinessObjectWithSelect select = (BusinessObjectWithSelect) selectItr.next();
                        String selectedId = select.getSelectData("id");
                        String selectedLocked = select.getSelectData("locked");
                        String selectedLocker = select.getSelectData("locker");
                        lockedDocs.put(selectedId, selectedLocked);
                        docLockers.put(selectedId, selectedLocker);
                    }
                }
            }
            // source file name and version requested by each rule, keyed by rule name
            Map ruleSourceFileNames = new HashMap<>();
            Map ruleSourceFileVersions = new HashMap<>();
            for (Map rule : rules) {
                String sourceFileVersion = (String) rule.get("sourceFileVersion");
                if (sourceFileVersion != null && !sourceFileVersion.isEmpty()) {
                    String ruleName = (String) rule.get("name");
                    String sourceFileName = (String) rule.get("sourceFileName");
                    if (ruleName != null && sourceFileName != null) {
                        ruleSourceFileNames.put(ruleName, sourceFileName);
                        ruleSourceFileVersions.put(ruleName, sourceFileVersion);
                    }
                }
            }
            // Sums only the sizes of file elements actually added to Documents. Duplicates and
            // file-less documents add nothing.
            double totalFileSize = 0.0;
            // Any exception from here on stops all remaining documents. The exception becomes a
            // single errorMsg, and elements already added are kept.
            try {
                // Shared by all documents so that isFileProcessed can drop a document/file pair
                // emitted by more than one rule.
                HashMap processedFiles = new HashMap<>();
                for (Iterator docItr = exportDocs.iterator(); docItr.hasNext();) {
                    HashMap doc = (HashMap) docItr.next();
                    _logger.debug("Current doc for processing is: " + doc.toString());
                    String docId = (String) doc.get("DocID");
                    String docTitle = (String) doc.get("DocTitle");
                    String categoryName = (String) doc.get("CategoryName");
                    String docType = (String) doc.get("DocType");
                    String revision = (String) doc.get("revision");
                    String docName = (String) doc.get("DocName");
                    String cadType = (String) doc.get("cadtype");
                    String fileNamePattern = (String) doc.get("FileName");
                    String fileVersions = (String) doc.get("FileVersion");
                    String vpmDocFileStreamName = (String) doc.get("VPMDocFileStreamName");
                    String docLocker = (String) docLockers.get(docId);
                    StringList fileLockers = (StringList) doc.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
                    StringList activeFileNames = (StringList) doc.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
                    StringList folderNames = (StringList) doc.get("FolderNames");
                    StringList docFiles = (StringList) doc.get("DocFiles");
                    boolean isMcad = Boolean.parseBoolean((String) doc.get("isKindOFMCADModel"))
                            || Boolean.parseBoolean((String) doc.get("isKindOFMCADDrawing"));
                    boolean isBODoc = doc.containsKey("BOdoc");
                    boolean isDocLocked = Boolean.parseBoolean((String) lockedDocs.get(docId));
                    String exportMethod = (String) doc.get("exportMethod");
                    String exportPath = (String) doc.get("exportPath");
                    String dataHandler = (String) doc.get("dataHandler");
                    String connectorPhysicalId = "";
                    String applicationName = "";
                    String applicationVersion = "";
                    String commandLine = (String) doc.get("CommandLineForConnector");
                    String ruleName = (String) doc.get("RuleName");
                    // The decExport method applies only to MCAD models and drawings. Other
                    // documents under such a rule are skipped silently.
                    if (exportMethod.equals("decExport") && !isMcad) {
                        continue;
                    }
                    if (!isPreview) {
                        if ("checkout".equals(exportMethod)) {
                            if (isDocLocked) {
                                // A document locked by someone else is reported and skipped.
                                if (!context.getUser().equals(docLocker)) {
                                    String errorText = StringUtil.concat("smaSimulationCentral.Export.Error.DocLocked",
                                            ";;;;;;", docTitle, ";;;;;;", docLocker);
                                    Element errorElement = new Element("errorMsg");
                                    errorElement.setText(errorText);
                                    errorListElement.addContent(errorElement);
                                    _logger.debug(new StringBuilder().append("Docuement with id ").append(docId)
                                            .append(" is locked by user ").append(docLocker).append(" hence current user ")
                                            .append(" ").append(context.getUser()).append(" cannot download the doc.")
                                            .toString());
                                    continue;
                                }
                                // The current user already holds the lock, so a plain download is
                                // done instead of a checkout. No second lock is requested.
                                exportMethod = "download";
                            }
                            boolean fileLockedByOther = false;
                            // Per-file lockers are checked only when there is one locker per
                            // active file and no entry is empty. A single unlocked file therefore
                            // disables the whole check.
                            if (activeFileNames != null && fileLockers != null
                                    && activeFileNames.size() == fileLockers.size() && !fileLockers.contains("")) {
                                for (int k = 0; k < fileLockers.size(); k++) {
                                    String fileLocker = (String) fileLockers.get(k);
                                    if (context.getUser().equals(fileLocker)) {
                                        // A file locked by the current user turns the whole
                                        // document into a download. This holds even if a later
                                        // file is locked by another user.
                                        exportMethod = "download";
                                    } else {
                                        String errorText = StringUtil.concat("smaSimulationCentral.Export.Error.FileLocked",
                                                ";;;;;;", docTitle, ";;;;;;", fileLockers.get(k), ";;;;;;",
                                                activeFileNames.get(k));
                                        Element errorElement = new Element("errorMsg");
                                        errorElement.setText(errorText);
                                        errorListElement.addContent(errorElement);
                                        fileLockedByOther = true;
                                    }
                                }
                            }
                            // If any file is locked by another user, the whole document is
                            // skipped. One errorMsg was written per such file.
                            if (fileLockedByOther) {
                                continue;
                            }
                        }
                        // Resolved only outside preview. In preview, connectorPhysicalId stays
                        // empty, so no dataHandler or Application* attributes are written below.
                        if (dataHandler != null && !dataHandler.isEmpty()) {
                            StringList connectorSelects = new StringList();
                            connectorSelects.add(SELECT_ATTRIBUTE_APPLICATION_NAME);
                            connectorSelects.add(SELECT_ATTRIBUTE_APPLICATION_VERSION);
                            connectorSelects.add("physicalid");
                            String connectorIdFromUUID = ConnectorUtil.getConnectorIdFromUUID(context, object, dataHandler);
                            Map connectorInfo = new DomainObject(connectorIdFromUUID).getInfo(context, connectorSelects);
                            applicationName = (String) connectorInfo.get(SELECT_ATTRIBUTE_APPLICATION_NAME);
                            applicationVersion = (String) connectorInfo.get(SELECT_ATTRIBUTE_APPLICATION_VERSION);
                            connectorPhysicalId = (String) connectorInfo.get("physicalid");
                        }
                    }
                    Element pathsElement = new Element("Paths");
                    // The category folder, when requested, comes first so that it is the outermost
                    // path before the folder hierarchy.
                    if (exportPath.equals("includeCategoryFolder")) {
                        Element pathElement = new Element("Path");
                        pathElement.setAttribute("path", categoryName);
                        pathsElement.addContent(pathElement);
                    }
                    // excludeFolderHierarchy leaves Paths with at most the category entry, or with
                    // no entry at all.
                    if (!exportPath.equals("excludeFolderHierarchy")) {
                        for (Iterator folderItr = folderNames.iterator(); folderItr.hasNext();) {
                            String folderName = (String) folderItr.next();
                            Element pathElement = new Element("Path");
                            pathElement.setAttribute("path", folderName);
                            pathsElement.addContent(pathElement);
                        }
                    }
                    // Engineering documents always take the file branch further down, even if they
                    // are PLM references.
                    boolean isEnggDoc = docType.equals(TYPE_PLMDMT_DOCUMENT);
                    boolean isLogicalRep = docType.equals("RFLVPMLogicalRepReference")
                            || docType.equals("LogicalFMUBehaviorRepRef")
                            || docType.equals("LogicalSimulationBehaviorRepRef");
                    DomainObject docObject = new DomainObject(docId);
                    // VPM references and exporter rules are exported without files
                    if ((!isLogicalRep && docObject.isKindOf(context, TYPE_PLM_REFERENCE) || exportMethod.equals("exporter"))
                            && !isEnggDoc) {
                        String externalName = docObject.getAttributeValue(context, ATTRIBUTE_VPM_EXTERNAL_NAME);
                        String displayName;
                        // Falls back to the document name when the VPM external name is empty. The
                        // Name attribute still carries the raw external name.
                        if (externalName != null && !externalName.isEmpty()) {
                            displayName = externalName;
                        } else {
                            displayName = docName;
                        }
                        Element docElement = new Element("Document");
                        docElement.setAttribute("DocID", docId);
                        docElement.setAttribute("DocName", displayName);
                        docElement.setAttribute("Name", externalName);
                        docElement.setAttribute("DocTitle", docTitle);
                        if (categoryName != null) {
                            docElement.setAttribute("CategoryName", categoryName);
                        } else {
                            docElement.setAttribute("CategoryName", "All");
                        }
                        docElement.setAttribute("FileFormat", "");
                        docElement.setAttribute("FileName", "");
                        docElement.setAttribute("FileSize", "0");
                        docElement.setAttribute("RuleName", ruleName);
                        docElement.setAttribute("type", docType);
                        if (!connectorPhysicalId.isEmpty()) {
                            docElement.setAttribute("dataHandler", connectorPhysicalId);
                            docElement.setAttribute("ApplicationName", applicationName);
                            docElement.setAttribute("ApplicationVersion", applicationVersion);
                            docElement.setAttribute("ApplicationArgument", commandLine);
                        }
                        setExportMethodAttributes(docElement, exportMethod);
                        if (isPreview) {
                            // Preview swaps the two values: the display name goes into DocTitle
                            // and the title goes into DocName.
                            docElement.setAttribute("DocTitle", displayName);
                            docElement.setAttribute("DocName", docTitle);
                            docElement.setAttribute("LockAccess", "true");
                            String i18NString = SimulationUtil.getI18NString(context,
                                    "smaSimulationCentral.ExportPreview.Warning.VPMReference");
                            String typeIconProperty = UINavigatorUtil.getTypeIconProperty(context, docType);
                            if (typeIconProperty != null) {
                                docElement.setAttribute("htmlIcon",
                                        "\"../common/images/" + typeIconProperty + "\" alt=\"" + i18NString
                                        + "\" title=\"" + i18NString + "\"");
                            }
                            // Each document gets its own copy, because one JDOM element can have
                            // only one parent.
                            docElement.addContent((Element) pathsElement.clone());
                            documentsElement.addContent(docElement);
                            // Preview entries for references skip the duplicate check. The same
                            // reference can be listed once per matching rule.
                            continue;
                        }
                        docElement.setAttribute("LockAccess", "false");
                        String i18NString = SimulationUtil.getI18NString(context,
                                "smaSimulationCentral.ExportPreview.Warning.DocumentHasNoFile");
                        docElement.setAttribute("htmlIcon",
                                "\"../common/images/iconStatusError.gif\" alt=\"" + i18NString + "\" title=\""
                                + i18NString + "\"");
                        // The VPLM application must be set on the context before the
                        // security-context role and the modeler session are read.
                        SlmUtil.setVPLMApplication(context);
                        // The first five characters of the role string are dropped. A role shorter
                        // than five characters throws StringIndexOutOfBoundsException.
                        docElement.setAttribute("Role",
                                VPLMCommonNavService.getSecurityContextRole(context).substring(5));
                        PLMCoreModelerSession session = VPLMCommonNavService.getSession(context);
                        try {
                            session.openSession();
                            String plmId = VPLMCommonNavService.getCommonNav(session).getPlmId(docId);
                            String physicalId = SlmUtil.getPhysicalId(context, docId);
                            // provider is the last comma separated token before the closing parenthesis
                            String provider = plmId.substring(plmId.lastIndexOf(',') + 1, plmId.lastIndexOf(')'));
                            docElement.setAttribute("PLMID", plmId);
                            docElement.setAttribute("Provider", provider);
                            docElement.setAttribute("physicalID", physicalId);
                        } finally {
                            // Closed in finally so that a failed PLM id lookup does not leave the
                            // modeler session open.
                            session.closeSession(true);
                        }
                        docElement.setAttribute("ExecutablePath", "");
                        String connectorId = null;
                        try {
                            // Exporter rules need no titled connector. For them, connectorId stays
                            // null and is resolved from dataHandler only if an options table
                            // exists.
                            if (!exportMethod.equals("exporter")) {
                                connectorId = getTitledConnectorID(context, exportMethod);
                            }
                        } catch (Exception e) {
                            // If the connector lookup fails, only this document is skipped, with
                            // the exception message as an error. The loop goes on.
                            Element errorElement = new Element("errorMsg");
                            errorElement.setText(e.getMessage());
                            errorListElement.addContent(errorElement);
                            continue;
                        }
                        Element ruleExporterImporterOptionsTable = getRuleExporterImporterOptionsTable(context, objectId,
                                ATTRIBUTE_DEFINITION, "ExportRules", ruleName, dataHandler);
                        if (ruleExporterImporterOptionsTable != null) {
                            if (connectorId == null) {
                                connectorId = ConnectorUtil.getConnectorIdFromUUID(context, object, dataHandler);
                            }
                            ConnectorUtil.getCommandOptions(context, ruleExporterImporterOptionsTable, connectorId, docElement);
                        }
                        docElement.addContent((Element) pathsElement.clone());
                        // Deduplicated on document id plus display name, so a reference matched by
                        // several rules is listed once.
                        if (!isFileProcessed(docId, displayName, processedFiles)) {
                            documentsElement.addContent(docElement);
                        }
                        continue;
                    }
                    if (isMcad && exportMethod.equals("decExport")) {
                        Element docElement = new Element("Document");
                        docElement.setAttribute("DocID", docId);
                        docElement.setAttribute("DocName", docName);
                        docElement.setAttribute("DocTitle", docTitle);
                        docElement.setAttribute("CategoryName", categoryName);
                        docElement.setAttribute("FileFormat", "");
                        docElement.setAttribute("FileName", "");
                        docElement.setAttribute("FileSize", "0");
                        docElement.setAttribute("RuleName", ruleName);
                        docElement.setAttribute("type", docType);
                        StringList.create(new String[]{SELECT_ATTRIBUTE_CAD_TYPE});
                        docElement.setAttribute("username", context.getSession().getUserName());
                        if (context.getSession().getPassword() != null) {
                            // Index 0 is written as the key and index 1 as the encrypted password.
                            String[] encryptedPassword = encryptPasswordDesignerCentral(context.getSession().getPassword());
                            docElement.setAttribute("key", encryptedPassword[0]);
                            docElement.setAttribute("password", encryptedPassword[1]);
                        } else {
                            // Without a session password, no key attribute is written at all.
                            docElement.setAttribute("password", "");
                        }
                        docElement.setAttribute("busid", docId);
                        docElement.setAttribute("charset", "UTF-8");
                        docElement.setAttribute("cadtype", cadType);
                        docElement.setAttribute("vault", context.getSession().getVault());
                        docElement.setAttribute("bustype", docType);
                        docElement.setAttribute("isDecExporterUsed", "true");
                        docElement.setAttribute("Method", "decExport");
                        docElement.setAttribute("LockIt", FALSE);
                        docElement.setAttribute("ReadOnly", FALSE);
                        if (!connectorPhysicalId.isEmpty()) {
                            docElement.setAttribute("dataHandler", connectorPhysicalId);
                            docElement.setAttribute("ApplicationName", applicationName);
                            docElement.setAttribute("ApplicationVersion", applicationVersion);
                            docElement.setAttribute("ApplicationArgument", commandLine);
                        }
                        if (isPreview) {
                            docElement.setAttribute("DocTitle", docName);
                            docElement.setAttribute("DocName", docTitle);
                            docElement.setAttribute("LockAccess", "true");
                            String i18NString = SimulationUtil.getI18NString(context,
                                    "smaSimulationCentral.ExportPreview.Warning.VPMReference");
                            String typeIconProperty = UINavigatorUtil.getTypeIconProperty(context, docType);
                            if (typeIconProperty != null) {
                                docElement.setAttribute("htmlIcon",
                                        "\"../common/images/" + typeIconProperty + "\" alt=\"" + i18NString
                                        + "\" title=\"" + i18NString + "\"");
                            }
                            docElement.addContent((Element) pathsElement.clone());
                            // Preview deduplicates MCAD entries on the id with a null name.
                            // Non-preview uses the document name, so the two never collide.
                            if (!isFileProcessed(docId, null, processedFiles)) {
                                documentsElement.addContent(docElement);
                            }
                            continue;
                        }
                        docElement.setAttribute("LockAccess", "false");
                        String i18NString = SimulationUtil.getI18NString(context,
                                "smaSimulationCentral.ExportPreview.Warning.DocumentHasNoFile");
                        docElement.setAttribute("htmlIcon",
                                "\"../common/images/iconStatusError.gif\" alt=\"" + i18NString + "\" title=\""
                                + i18NString + "\"");
                        docElement.setAttribute("ExecutablePath", "");
                        // Unlike the reference branch, options are always applied here, whether or
                        // not an options table was found.
                        ConnectorUtil.getCommandOptions(context,
                                getRuleExporterImporterOptionsTable(context, objectId, ATTRIBUTE_DEFINITION, "ExportRules",
                                ruleName, dataHandler), ConnectorUtil.getConnectorIdFromUUID(context, object, dataHandler),
                                docElement);
                        docElement.addContent((Element) pathsElement.clone());
                        if (!isFileProcessed(docId, docName, processedFiles)) {
                            documentsElement.addContent(docElement);
                        }
                        continue;
                    }
                    // MCAD documents are exported only through decExport. File-based methods skip
                    // them without any warning.
                    if (isMcad && (exportMethod.equals("download") || exportMethod.equals("checkout")
                            || exportMethod.equals("downloadReadOnly"))) {
                        continue;
                    }
                    StringList fileSelects = new StringList();
                    fileSelects.add("format.file.format");
                    fileSelects.add("format.file.name");
                    fileSelects.add("format.file.size");
                    fileSelects.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
                    fileSelects.add(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
                    fileSelects.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
                    fileSelects.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
                    fileSelects.add(CommonDocument.SELECT_TITLE);
                    fileSelects.add("locked");
                    fileSelects.add("to[Active Version].from.revision");
                    Map fileInfo = docObject.getInfo(context, fileSelects);
                    // One file gives a String and none no entry, so the file selects are read as lists.
                    for (String select : new String[]{"format.file.format", "format.file.name", "format.file.size",
                            CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION, CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID,
                            CommonDocument.SELECT_ACTIVE_FILE_VERSION}) {
                        fileInfo.put(select, docObject.getInfoList(context, select));
                    }
                    StringList fileFormats = (StringList) fileInfo.get("format.file.format");
                    StringList fileNames = new StringList();
                    // Engineering documents expose a single file whose name comes from SlmUtil,
                    // not from the format.file selects.
                    if (!isEnggDoc) {
                        fileNames = (StringList) fileInfo.get("format.file.name");
                    } else {
                        fileNames.add(SlmUtil.getEnggDocFileName(context, docId));
                    }
                    StringList fileSizes = (StringList) fileInfo.get("format.file.size");
                    boolean moveFilesToVersion = Boolean.parseBoolean((String) fileInfo.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION));
                    StringList activeVersionFileNames = (StringList) fileInfo.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
                    StringList activeVersionIds = (StringList) fileInfo.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
                    StringList activeFileVersions = (StringList) fileInfo.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
                    boolean isLocked = Boolean.parseBoolean((String) fileInfo.get("locked"));
                    String ruleSourceFile = null;
                    String ruleSourceVersion = null;
                    if (ruleName != null) {
                        ruleSourceFile = (String) ruleSourceFileNames.get(ruleName);
                        ruleSourceVersion = (String) ruleSourceFileVersions.get(ruleName);
                    }
                    // Stays true when the rule names no source file, so no extra version file is
                    // ever appended in that case.
                    boolean hasRuleSourceFile = true;
                    if (fileNames != null && ruleSourceFile != null) {
                        hasRuleSourceFile = fileNames.contains(ruleSourceFile);
                    }
                    StringList extraVersionFiles = new StringList();
                    if (ruleSourceFile != null) {
                        // the requested version is ignored when it is already the latest one
                        Iterator versionItr = FileUtil.getVersionedFileInfo(context, docId, ruleSourceFile).iterator();
                        while (versionItr.hasNext()) {
                            Map versionInfo = (Map) versionItr.next();
                            if (Boolean.parseBoolean((String) versionInfo.get("isLatestVer"))) {
                                if (versionInfo.get("fileVersion").equals(ruleSourceVersion)) {
                                    ruleSourceVersion = null;
                                    fileVersions = null;
                                }
                                break;
                            }
                        }
                    }
                    // A requested older version whose file is not among the document's current
                    // files is appended as an extra entry. It is remembered in extraVersionFiles
                    // so that the pattern filter below lets it through.
                    if (ruleSourceVersion != null && !ruleSourceVersion.equals("") && !hasRuleSourceFile) {
                        HashMap fileVersionInfo = FileUtil.getFileVersionInfo(context, docId, ruleSourceFile, ruleSourceVersion);
                        String versionFileSize = (String) fileVersionInfo.get("fileSize");
                        String versionFileFormat = (String) fileVersionInfo.get("fileFormat");
                        fileNames.add(ruleSourceFile);
                        fileSizes.add(versionFileSize);
                        fileFormats.add(versionFileFormat);
                        extraVersionFiles.add(ruleSourceFile);
                    }
                    // A single empty or null file name means the document has no files.
                    if (fileNames != null && fileNames.size() == 1) {
                        String firstFileName = (String) fileNames.get(0);
                        if (firstFileName == null || "".equals(firstFileName)) {
                            fileNames = null;
                        }
                    }
                    StringList fileLockables = null;
                    if (fileNames != null && fileNames.size() >= 1) {
                        fileLockables = new StringList(fileNames.size());
                        // With file versioning, the lists are rebuilt from the active version
                        // objects. Each version's title is matched against the document's file
                        // names, and lockability comes from each version's own lock.
                        if (CommonDocument.allowFileVersioning(context, docId)) {
                            int size = activeVersionIds.size();
                            fileFormats = new StringList(size);
                            fileNames = new StringList(size);
                            fileSizes = new StringList(size);
                            activeFileVersions = new StringList(size);
                            fileLockables = new StringList(size);
                            Iterator versionIdItr = activeVersionIds.iterator();
                            DomainObject versionObject = DomainObject.newInstance(context, CommonDocument.TYPE_DOCUMENTS);
                            while (versionIdItr.hasNext()) {
                                versionObject.setId((String) versionIdItr.next());
                                Map versionInfo = versionObject.getInfo(context,
                                        StringList.create(new String[]{CommonDocument.SELECT_TITLE, "locked"}));
                                String versionTitle = (String) versionInfo.get(CommonDocument.SELECT_TITLE);
                                boolean versionLocked = Boolean.parseBoolean((String) versionInfo.get("locked"));
                                // These lists come from the document itself, not from the version.
                                // They are re-read unchanged on every iteration.
                                activeVersionFileNames = (StringList) fileInfo.get("format.file.name");
                                StringList docFormats = (StringList) fileInfo.get("format.file.format");
                                StringList docSizes = (StringList) fileInfo.get("format.file.size");
                                StringList docActiveVersions = (StringList) fileInfo.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
                                StringList docActiveNames = (StringList) fileInfo.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
                                int fileIndex = activeVersionFileNames.indexOf(versionTitle);
                                int activeIndex = docActiveNames.indexOf(versionTitle);
                                if (fileIndex != -1 && docFormats.size() >= fileIndex) {
                                    fileFormats.add(docFormats.get(fileIndex));
                                    fileNames.add(versionTitle);
                                    fileSizes.add(docSizes.get(fileIndex));
                                    fileLockables.add("" + versionLocked);
                                }
                                if (activeIndex != -1 && docActiveVersions.size() >= activeIndex) {
                                    activeFileVersions.add(docActiveVersions.get(activeIndex));
                                }
                            }
                        } else {
                            // Without versioning, lockability follows the document lock: every
                            // file is "false" when the document is locked and "true" otherwise.
                            for (Object fileName : fileNames) {
                                if (isLocked) {
                                    fileLockables.add("false");
                                    continue;
                                }
                                fileLockables.add("true");
                            }
                        }
                    } else {
                        // The document holds no files directly. Files are then taken from the
                        // active version objects only when the document moves files to versions.
                        // Otherwise every list stays null and the document falls through to the
                        // preview placeholder or the no-files warning.
                        fileFormats = null;
                        fileNames = null;
                        fileSizes = null;
                        activeFileVersions = null;
                        if (moveFilesToVersion && activeVersionIds != null && activeVersionIds.size() > 0) {
                            int size = activeVersionIds.size();
                            fileFormats = new StringList(size);
                            fileNames = new StringList(size);
                            fileSizes = new StringList(size);
                            activeFileVersions = new StringList(size);
                            fileLockables = new StringList(size);
                            Iterator versionIdItr = activeVersionIds.iterator();
                            DomainObject versionObject = DomainObject.newInstance(context, CommonDocument.TYPE_DOCUMENTS);
                            while (versionIdItr.hasNext()) {
                                versionObject.setId((String) versionIdItr.next());
                                Map versionInfo = versionObject.getInfo(context, fileSelects);
                                String versionTitle = (String) versionInfo.get(CommonDocument.SELECT_TITLE);
                                boolean versionLocked = Boolean.parseBoolean((String) versionInfo.get("locked"));
                                activeVersionFileNames = (StringList) versionInfo.get("format.file.name");
                                StringList versionFormats = (StringList) versionInfo.get("format.file.format");
                                StringList versionSizes = (StringList) versionInfo.get("format.file.size");
                                StringList versionRevisions = (StringList) versionInfo.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
                                // Falls back to the revision of the object connected through
                                // Active Version when the version object has no
                                // active-file-version value.
                                if (versionRevisions == null) {
                                    try {
                                        versionRevisions = (StringList) versionInfo.get("to[Active Version].from.revision");
                                    } catch (ClassCastException e) {
                                        // a single value comes back as a plain string
                                        if ((String) versionInfo.get("to[Active Version].from.revision") != null) {
                                            versionRevisions = new StringList();
                                            versionRevisions.add((String) versionInfo.get("to[Active Version].from.revision"));
                                        }
                                    }
                                }
                                StringList docActiveNames = (StringList) fileInfo.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
                                int fileIndex = activeVersionFileNames.indexOf(versionTitle);
                                int activeIndex = docActiveNames.indexOf(versionTitle);
                                if (fileIndex != -1 && versionFormats.size() >= fileIndex) {
                                    fileFormats.add(versionFormats.get(fileIndex));
                                    fileNames.add(versionTitle);
                                    fileSizes.add(versionSizes.get(fileIndex));
                                    // Lockability follows the version's lock only when file
                                    // versioning is allowed. Otherwise every file counts as
                                    // lockable.
                                    if (CommonDocument.allowFileVersioning(context, docId)) {
                                        if (versionLocked) {
                                            fileLockables.add("false");
                                        } else {
                                            fileLockables.add("true");
                                        }
                                    } else {
                                        fileLockables.add("true");
                                    }
                                }
                                if (activeIndex != -1 && versionRevisions.size() >= activeIndex) {
                                    activeFileVersions.add(versionRevisions.get(activeIndex));
                                }
                            }
                        }
                    }
                    // The lists are walked in step and stop at the shortest one, so an entry
                    // without a matching lockable flag is dropped.
                    if (fileFormats != null && fileNames != null && fileSizes != null && fileLockables != null) {
                        Iterator formatItr = fileFormats.iterator();
                        Iterator nameItr = fileNames.iterator();
                        Iterator sizeItr = fileSizes.iterator();
                        Iterator lockableItr = fileLockables.iterator();
                        while (formatItr.hasNext() && nameItr.hasNext() && sizeItr.hasNext() && lockableItr.hasNext()) {
                            String fileFormat = (String) formatItr.next();
                            String fileName = (String) nameItr.next();
                            String fileSize = (String) sizeItr.next();
                            String fileLockable = (String) lockableItr.next();
                            // A file is kept if it is an extra version file, or if the document is
                            // a BO document, or if its name matches the rule pattern and it
                            // appears in DocFiles.
                            if (!extraVersionFiles.contains(fileName)
                                    && (!DirectoryServices.arePatternsMatch(fileName, fileNamePattern)
                                    || !containsInDocFiles(docFiles, fileName))
                                    && !isBODoc) {
                                continue;
                            }
                            // The pattern is split on commas to find the file's position among
                            // exact names. A requested version is used only when the version list
                            // has the same length as this list. For example, pattern "a.txt,
                            // b.txt" with versions "1,3" exports b.txt at version 3.
                            String[] patternNames = fileNamePattern.split(",");
                            for (int k = 0; k < patternNames.length; k++) {
                                patternNames[k] = patternNames[k].trim();
                            }
                            StringList patternList = new StringList(patternNames);
                            int patternIndex = patternList.indexOf(fileName);
                            StringList versionList = null;
                            if (fileVersions != null && !fileVersions.isEmpty()) {
                                String[] versionNames = fileVersions.split(",");
                                for (int k = 0; k < versionNames.length; k++) {
                                    versionNames[k] = versionNames[k].trim();
                                }
                                versionList = new StringList(versionNames);
                            }
                            Element docElement = new Element("Document");
                            docElement.setAttribute("DocID", docId);
                            docElement.setAttribute("type", docType);
                            // An engineering document's revision must parse as an integer. Any
                            // other value is exported as "1".
                            try {
                                if (isEnggDoc) {
                                    Integer.parseInt(revision);
                                }
                            } catch (Exception e) {
                                revision = "1";
                            }
                            docElement.setAttribute("revision", revision);
                            docElement.setAttribute("DocName", docName);
                            docElement.setAttribute("DocTitle", docTitle);
                            if (categoryName != null) {
                                docElement.setAttribute("CategoryName", categoryName);
                            } else {
                                docElement.setAttribute("CategoryName", "All");
                            }
                            docElement.setAttribute("FileFormat", fileFormat);
                            if (!isEnggDoc) {
                                docElement.setAttribute("FileName", fileName);
                            } else {
                                // Engineering documents are exported under their VPM file stream
                                // name instead of the listed file name.
                                docElement.setAttribute("FileName", vpmDocFileStreamName);
                            }
                            docElement.setAttribute("FileSize", fileSize);
                            docElement.setAttribute("RuleName", ruleName);
                            docElement.setAttribute("ExecutablePath", "");
                            docElement.setAttribute("CommandLine", "");
                            if (!connectorPhysicalId.isEmpty()) {
                                docElement.setAttribute("dataHandler", connectorPhysicalId);
                                docElement.setAttribute("ApplicationName", applicationName);
                                docElement.setAttribute("ApplicationVersion", applicationVersion);
                                docElement.setAttribute("ApplicationArgument", commandLine);
                            }
                            // The active version is looked up by the file's position in the
                            // document's active file names. A name absent from that list gives
                            // index -1 and throws, which ends processing through the outer catch.
                            if (activeVersionFileNames != null && activeFileVersions != null) {
                                String activeFileVersion = (String) activeFileVersions.get(
                                        ((StringList) fileInfo.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION))
                                        .indexOf(fileName));
                                if (patternIndex >= 0 && versionList != null && versionList.size() == patternList.size()) {
                                    String requestedVersion = (String) versionList.get(patternIndex);
                                    HashMap fileVersionInfo = FileUtil.getFileVersionInfo(context, docId, fileName, requestedVersion);
                                    // When a specific version is requested, its name, format, size
                                    // and container document replace the values from the current
                                    // file.
                                    docElement.setAttribute("FileName", (String) fileVersionInfo.get("fileName"));
                                    docElement.setAttribute("FileFormat", (String) fileVersionInfo.get("fileFormat"));
                                    docElement.setAttribute("FileSize", (String) fileVersionInfo.get("fileSize"));
                                    docElement.setAttribute("FileContainerDocId",
                                            SlmUtil.getObjectId(context,
                                            (String) fileVersionInfo.get("fileContainerDocId")));
                                    docElement.setAttribute("FileVersion", requestedVersion);
                                }
                            }
                            setExportMethodAttributes(docElement, exportMethod);
                            // A lock is requested only for checkout of a lockable file. LockAccess
                            // is the inverse of lockability.
                            if (fileLockable.equalsIgnoreCase("true") && exportMethod.equals("checkout")) {
                                docElement.setAttribute("LockIt", "true");
                            } else {
                                docElement.setAttribute("LockIt", "false");
                            }
                            if (fileLockable.equals("true")) {
                                docElement.setAttribute("LockAccess", "false");
                            } else {
                                docElement.setAttribute("LockAccess", "true");
                            }
                            docElement.addContent((Element) pathsElement.clone());
                            // The size is added only for newly emitted files. A size that is not
                            // numeric throws and ends processing through the outer catch.
                            if (!isFileProcessed(docId, fileName, processedFiles)) {
                                documentsElement.addContent(docElement);
                                totalFileSize += Double.parseDouble(fileSize);
                            }
                        }
                        continue;
                    }
                    // In preview, documents without exportable files still appear, marked with the
                    // no-file icon. A real export reports them as warnings instead.
                    if (isPreview) {
                        Element docElement = new Element("Document");
                        docElement.setAttribute("DocID", docId);
                        docElement.setAttribute("type", docType);
                        docElement.setAttribute("DocName", docName);
                        docElement.setAttribute("DocTitle", docTitle);
                        docElement.setAttribute("CategoryName", categoryName);
                        docElement.setAttribute("FileFormat", "");
                        docElement.setAttribute("FileName", "");
                        docElement.setAttribute("FileSize", "0");
                        docElement.setAttribute("RuleName", ruleName);
                        setExportMethodAttributes(docElement, exportMethod);
                        docElement.setAttribute("LockAccess", "true");
                        String i18NString = SimulationUtil.getI18NString(context,
                                "smaSimulationCentral.ExportPreview.Warning.DocumentHasNoFile");
                        docElement.setAttribute("htmlIcon",
                                "\"../common/images/iconStatusError.gif\" alt=\"" + i18NString + "\" title=\""
                                + i18NString + "\"");
                        docElement.addContent((Element) pathsElement.clone());
                        documentsElement.addContent(docElement);
                        continue;
                    }
                    // ";;;;;;" separates the message key from its arguments, here the name, title,
                    // category and rule.
                    String warningText = StringUtil.concat("smaSimulationCentral.Export.Warning.NoFiles", ";;;;;;", docName,
                            ";;;;;;", docTitle, ";;;;;;", categoryName, ";;;;;;", ruleName);
                    Element warningElement = new Element("warningMsg");
                    warningElement.setText(warningText);
                    warningListElement.addContent(warningElement);
                }
            } catch (Exception e) {
                Element errorElement = new Element("errorMsg");
                errorElement.setText(e.getMessage());
                errorListElement.addContent(errorElement);
            }
            // Set even when processing stopped early, so the total then covers only the files
            // added before the error.
            documentsElement.setAttribute("TotalFileSize", Double.toString(totalFileSize));
        }
        return XMLUtil.toXML(document);
    }


	/**
	 * Constructs an XML element representing the folder structure hierarchy
	 * from a given content object.
	 * <p>
	 * This method recursively processes the content hierarchy and adds folder
	 * paths to the XML element.
	 * </p>
	 *
	 * @param element         The XML element to which the folder structure will
	 *                        be added.
	 * @param contentObject   The content object from which the folder structure
	 *                        is derived.
	 * @param isInBOFolderTag A boolean indicating whether the root folder name
	 *                        is included in the folder path.
	 * @param forceAddFolder  A boolean indicating whether to force the addition
	 *                        of the folder in the XML representation.
	 */
	private static void constructFoldersElement(final Element element,
			final ContentObject contentObject,
			final boolean isInBOFolderTag,
			final boolean forceAddFolder) {
		final List children = contentObject.children;
		if (children.isEmpty()) {
			// Only leaves are emitted, so each path appears once for its deepest folder. Leaf
			// documents are skipped unless forceAddFolder is set.
			if (contentObject.isContainer || forceAddFolder) {
				addFolderStructureElement(element, contentObject,
						isInBOFolderTag);
			}
		}
		else {
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				final ContentObject childContentObject =
						(ContentObject) iterator.next();
				constructFoldersElement(element, childContentObject,
						isInBOFolderTag,
						forceAddFolder);
			}
		}
	}

	/**
	 * Adds a FolderStructure element to the given XML element based on the
	 * provided ContentObject.
	 * <p>
	 * This method constructs a hierarchical path of folder names using a stack
	 * and sets the path as an attribute of the FolderStructure element. The path
	 * is constructed from the bottom up, meaning the root of the tree is at the
	 * top of the path.
	 * </p>
	 * <pre>
	 *  Folder = BOFolder_A
	 *  FolderPath = BOFolder_A
	 * </pre>
	 *
	 * @param element         The XML element to which the FolderStructure will
	 *                        be added.
	 * @param contentObject   The ContentObject from which the folder structure
	 *                        is derived.
	 * @param isInBOFolderTag A boolean indicating whether the root of the tree
	 *                        is included in the path.
	 * @see constructFoldersElement
	 */
	private static void addFolderStructureElement(final Element element,
			final ContentObject contentObject,
			final boolean isInBOFolderTag) {
		// The stack is filled from the object upward, so popping yields the path from the root
		// downward. The object's own name is included only when it is itself a container.
		final Stack<String> wildcardFolderStack = new Stack<String>();
		ContentObject parentObject = contentObject.containerObject;
		if (contentObject.isContainer) {
			wildcardFolderStack.push(contentObject.name);
		}
		while (parentObject != null) {
			wildcardFolderStack.push(parentObject.name);
			parentObject = parentObject.containerObject;
		}
		final StringBuilder wildCardFolderBuilder = new StringBuilder();
		// The first popped name is the root of the tree. It is dropped from the path unless
		// isInBOFolderTag is set. For example, with a root R, a container F and isInBOFolderTag
		// false, the path is "F".
		final String firstForlderName = (String) wildcardFolderStack.pop();
		// The separator comes from the platform running the server, so the same export written on
		// Windows uses backslashes.
		final String fileSeparator = System.getProperty("file.separator");
		if (isInBOFolderTag) {
			wildCardFolderBuilder.append(firstForlderName).append(fileSeparator);
		}
		while (!wildcardFolderStack.empty()) {
			wildCardFolderBuilder.append((String) wildcardFolderStack.pop()).append(fileSeparator);
		}
		final String wildCardFolderPath = wildCardFolderBuilder.toString();
		if (!wildCardFolderPath.isEmpty()) {
			// Trailing separator removed. For example, "A/B/" becomes "A/B" on a system that uses
			// '/' as its separator.
			final String confirmedWildCardFolderPath = wildCardFolderPath.substring(0, wildCardFolderPath.length() - 1);
			final Element folder = new Element("FolderStructure").setAttribute("Path", confirmedWildCardFolderPath);
			element.addContent(folder);
		}
	}

	/**
	 * Retrieves all download rules for a specified activity and rule type.
	 * <p>
	 * This method extracts the rules from the activity's attribute definition
	 * based on the provided rule type (ImportRules, ExportRules, or
	 * DeleteRules) and returns them as a MapList.
	 * </p>
	 *
	 * @param context   The Matrix context containing the current session
	 *                  information.
	 * @param activityId The ID of the activity from which to retrieve rules.
	 * @param rulesType The type of rules to retrieve, either "ImportRules",
	 *                  "ExportRules", or "DeleteRules".
	 * @return A MapList containing the download rules.
	 * @throws Exception If an error occurs during the retrieval process.
	 */
	private static MapList getAllRules_DOWNLOAD(final Context context,
			final String activityId,
			final String rulesType) throws Exception {
		_logger.entry("getAllRules_DOWNLOAD() called for " + activityId);
		final MapList rulesList = new MapList();
		final org.w3c.dom.Document connectionDoc = W3CUtil
				.loadXml(new SimulationActivity(activityId)
						.getAttributeDefinition(context));
		String extName = null;
		// The rule type selects which adapter step configurations are read. Any other rule type
		// leaves the extension name null.
		if ("ExportRules".equals(rulesType)) {
			extName = "com.lanvebex.sma.adapter.Download";
		}
		if ("ImportRules".equals(rulesType)) {
			extName = "com.lanvebex.sma.adapter.Upload";
		}
		if ("DeleteRules".equals(rulesType)) {
			extName = "com.lanvebex.sma.adapter.DeleteContent";
		}
		final org.w3c.dom.Node implementationsElem = connectionDoc
				.getElementsByTagName("Implementations")
				.item(0);
		// Only step configurations whose extensionName matches are collected. Each one carries its
		// rules as an XML string in the 'rules' property.
		final List stepConfigList = W3CUtil.findElements(implementationsElem,
				"Workflow/Children/FlowItem/StepConfig" + "[@extensionName='" + extName + "']");
		final StringBuffer mergeBuffer = new StringBuffer();
		for (int i = 0; i < stepConfigList.size(); i++) {
			final org.w3c.dom.Element stepConfigElem = (org.w3c.dom.Element) stepConfigList
					.get(i);
			final org.w3c.dom.Node parentNode = stepConfigElem.getParentNode();
			final org.w3c.dom.NamedNodeMap parentAttrs = parentNode.getAttributes();
			final String dataProcessorName = parentAttrs.getNamedItem("name").getNodeValue();
			final org.w3c.dom.Element rulesElem = W3CUtil
					.findElement(stepConfigElem,
							"./Properties/Property[@name='rules']/Value");
			final String rules = W3CUtil.getTextContent(rulesElem);
			final org.w3c.dom.Document rulesDoc = W3CUtil.loadXml(rules);
			final List ruleElemList = W3CUtil.findElements(rulesDoc, "//Rule");
			for (int j = 0; j < ruleElemList.size(); j++) {
				final org.w3c.dom.Element ruleElem = (org.w3c.dom.Element) ruleElemList.get(j);
				// Each rule is tagged with the name of the flow item that owns it, so rules merged
				// from several steps can still be traced back to their processor.
				ruleElem.setAttribute("dataProcessorName", dataProcessorName);
				final String ruleText = W3CUtil.toString(ruleElem, true, false);
				mergeBuffer.append(ruleText);
			}
		}
		// The rules from all steps are wrapped in one root element named after the rule type, so
		// the merged text parses as a single document. No matching steps gives an empty root and
		// an empty result list.
		final String mergeText = "<" + rulesType + ">" + mergeBuffer.toString() + "</" + rulesType + ">";
		final org.w3c.dom.Document rulesDoc = W3CUtil.loadXml(mergeText);
		final String finalText = W3CUtil.toString(rulesDoc, true, false);
		Element rulesElem = null;
		if (finalText != null) {
			final Document jdomDoc = XmlTableUtil.toDocument(finalText);
			rulesElem = jdomDoc.getRootElement();
		}
		for (Iterator iterator = rulesElem.getChildren().iterator(); iterator.hasNext();) {
			final Element ruleElem = (Element) iterator.next();
			final Map rule = new HashMap();
			// Each rule becomes a flat map of its XML attributes. Child elements other than Values
			// are not carried over.
			for (Iterator iterator2 = ruleElem.getAttributes().iterator(); iterator2.hasNext();) {
				final com.matrixone.jdom.Attribute attribute = (com.matrixone.jdom.Attribute) iterator2.next();
				rule.put(attribute.getName(), attribute.getValue());
			}
			final String connectorName = (String) rule.get("dataHandler");
			// Rules that name a data handler also get its options rendered as a command line
			// string, under the key CommandLine.
			if (connectorName != null && !connectorName.isEmpty()) {
				final SimulationActivity act = new SimulationActivity(activityId);
				final String connectorUUID = ConnectorUtil.getConnectorIdFromUUID(context, activityId, connectorName);
				final Element optionsElem = ruleElem.getChild("Values");
				final String options = ConnectorUtil.getConnectorOptionsAsCmdLineString(context,
						activityId,
						connectorUUID, optionsElem, true);
				rule.put("CommandLine", options);
			}
			rulesList.add(rule);
		}
		return rulesList;
	}

	/**
	 * Retrieves all documents related to a given object ID based on specific
	 * relationships and types.
	 * <p>
	 * This method collects documents of various types, processes their
	 * relationships, and returns a list of relevant document information. It
	 * filters out unnecessary level 1 documents and organizes the document
	 * details for further processing.
	 * </p>
	 *
	 * @param context The Matrix context containing the current session
	 *                information.
	 * @param objId   The ID of the object for which to retrieve related
	 *                documents.
	 * @return A MapList containing the related documents with their details.
	 * @throws Exception If an error occurs during the retrieval process.
	 */
	private static MapList getAllDocs_DOWNLOAD(final Context context, final String objId) throws Exception {

		_logger.entry("Inside getAllDocs_DOWNLOAD() for " + objId);

		initStringListsFromProperties(context);

		// built-in types to expand
		final StringList typesList = StringList.create(new String[] {
				TYPE_DOCUMENTS,
				TYPE_SIMULATION_FOLDERS,
				TYPE_WORKSPACE_VAULT,
				TYPE_PLM_REFERENCE,
				TYPE_REQUIREMENT,
				TYPE_TEST_CASE,
				TYPE_USE_CASE,
				TYPE_CHAPTER,
				TYPE_APPROXIMATION,
				TYPE_TEST_EXECUTION });

		// get opt param types
		final HashMap chooserStringMap = SimulationUtil.getChooserStringMap(context);
		final StringList chooserTypesList = new StringList(new ArrayList(chooserStringMap.keySet()));

		// types list
		final StringList stringList_Types = new StringList();
		stringList_Types.addAll(typesList);
		stringList_Types.addAll(customTypesForBOExport);
		stringList_Types.addAll(chooserTypesList);

		// Duplicates are removed before joining, so a type named both as built-in and as custom is
		// passed to the query only once.
		final String sType = SlmUtil.getCommaSeparatedString(SlmUtil.removeDuplicates(stringList_Types));

		// rels list
		final StringList relsList = StringList
				.create(new String[] { RELATIONSHIP_SIMULATION_INPUT, RELATIONSHIP_SIMULATION_OUTPUT,
						RELATIONSHIP_SIMULATION_DATA });

		final StringList stringList_Rels = new StringList();
		stringList_Rels.addAll(REL_LIST_CONTENT);
		stringList_Rels.addAll(relsList);
		stringList_Rels.addAll(customRelsForBOExport);

		final String sRel = SlmUtil.getCommaSeparatedString(SlmUtil.removeDuplicates(stringList_Rels));

		// select list for get related objects
		final StringList objectsSelectionList = StringList
				.create(new String[] { "type", "name", "revision", "description", "id", "physicalid",
						SELECT_ATTRIBUTE_TITLE, "format.file.name", CommonDocument.SELECT_ACTIVE_FILE_LOCKER,
						CommonDocument.SELECT_MOVE_FILES_TO_VERSION,
						CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION, CommonDocument.SELECT_ACTIVE_FILE_VERSION,
						SELECT_ATTRIBUTE_VPM_NAME,
						SELECT_ATTRIBUTE_VPM_FILE_NAME, SELECT_ATTRIBUTE_CAD_TYPE, SELECT_IS_KIND_OF_MCAD_MODEL,
						SELECT_IS_KIND_OF_MCAD_DRAWING, SELECT_IS_KIND_OF_TEST_EXECUTION, SELECT_IS_KIND_OF_VPM,
						SELECT_IS_KIND_OF_SIMULATION_FOLDERS, SELECT_IS_KIND_OF_WORKSPACE_VAULT });

		final StringList relSelects = StringList.create(new String[] { "name[connection]", "id[connection]" });

		for (Iterator iterator = chooserTypesList.iterator(); iterator.hasNext();) {
			final String Str_ChooserType = (String) iterator.next();
			// One kind-of select is added per chooser type, so later code can tell whether a
			// document is an optional parameter type.
			objectsSelectionList.add("type.kindof[" + Str_ChooserType + "]");
		}

		// remove duplicates
		final StringList strl_SelectionfinalList = SlmUtil.removeDuplicates(objectsSelectionList);

		// This expands the object downward to all levels. Each row carries the level and the
		// connection name and id used for the filtering below.
		final MapList relatedObjsList_TopObject_Level = new DomainObject(objId)
				.getRelatedObjects(context,
						sRel,
						sType,
						strl_SelectionfinalList,
						relSelects, false, true, (short) 0, "", "", 0);

		// A working copy is taken because the filtering loop removes entries while it iterates the
		// original result.
		final MapList folderMapList = new MapList(relatedObjsList_TopObject_Level);

		final Set connectionIdSet = new HashSet();
		boolean bool_ISSNo = false;
		for (Iterator iterator_TopObject_Level = relatedObjsList_TopObject_Level.iterator(); iterator_TopObject_Level
				.hasNext();) {

			final Map relatedObjMap = (Map) iterator_TopObject_Level.next();

			final String conId = (String) relatedObjMap.get("id[connection]");
			final String conName = (String) relatedObjMap.get("name[connection]");

			// The level of each row drives the filtering below: a level 1 row only records whether
			// its connection is the category relationship, and every deeper row that follows it is
			// judged by that remembered flag. This relies on the expansion returning each level 1
			// object directly before its descendants.
			final short level = Short.parseShort((String) relatedObjMap.get("level"));
			boolean duplicate = false;

			if (level == 1) {
				if (conName.equals(RELATIONSHIP_SIMULATION_CATEGORY)) {
					bool_ISSNo = false;
					continue;
				}
				else {
					bool_ISSNo = true;
					continue;
				}
			}

			// Connection ids are only recorded under a category branch, so the same connection
			// reached twice through category folders is kept once. Rows under a non-category level
			// 1 object are removed without touching the set.
			if (!bool_ISSNo) {
				if (!connectionIdSet.add(conId)) {
					duplicate = true;
				}
			}
			// Remove objects below a non-category level 1 object and duplicate connections
			if (bool_ISSNo || duplicate) {
				// Rows are removed from the copy, folderMapList, while the loop iterates the
				// original list, so the removal does not disturb the iterator. Remove matches by
				// map equality, so the first equal map in the copy goes.
				folderMapList.remove(relatedObjMap);
			}

		}

		final HashMap contentInfoMap = SimulationContentUtil
				.getContentInfoMap(folderMapList, new StringList(customRelsForBOExport));

		final MapList allDocsMapList = new MapList();

		// constructing list of maps for each folder structure
		final Iterator folderMapListIt2 = folderMapList.iterator();

		while (folderMapListIt2.hasNext()) {

			final Map folderMap = (Map) folderMapListIt2.next();

			final String level = (String) folderMap.get("level");
			final String connectionName = (String) folderMap.get("name[connection]");
			final String connectionId = (String) folderMap.get("id[connection]");

			final String docType = (String) folderMap.get("type");
			final String docName = (String) folderMap.get("name");
			final String doc_revision = (String) folderMap.get("revision");
			final String description = (String) folderMap.get("description");
			final String docId = (String) folderMap.get("id");
			final String physicalId = (String) folderMap.get("physicalid");
			String docTitle = (String) folderMap.get(SELECT_ATTRIBUTE_TITLE);
			final String docEXID = (String) folderMap.get(SELECT_ATTRIBUTE_VPM_NAME);

			// Skipping folder level
			if ((Byte.parseByte(level) == 1) && !connectionName.equals(RELATIONSHIP_SIMULATION_DATA)) {
				continue;
			}
			if (docType.equals(TYPE_SIMULATION_FOLDER) || docType.equals(TYPE_WORKSPACE_VAULT)) {
				continue;
			}
			final Map docInfoMap = new HashMap();
			String strIsInputORoutput = null;

			final StringList strList_FolderIds;
			final StringList strList_FolderNames;

			final ContentObject cntInfoMap = (ContentObject) contentInfoMap.get(docId);

			if (cntInfoMap != null) {
				strList_FolderIds = new StringList(cntInfoMap.containerIds);
				strList_FolderNames = new StringList(cntInfoMap.containerNames);

				if (!strList_FolderIds.isEmpty()) {
					// The first container is the category, and it is split off into CategoryID and
					// CategoryName. The rest of the list stays as the folder path below it.
					final String strCategoryID = (String) strList_FolderIds.remove(0);
					final String strCatergoryName = (String) strList_FolderNames.remove(0);

					// skipping parent folder
					if (connectionName.equals(RELATIONSHIP_SIMULATION_DATA)) {
						strList_FolderIds.clear();
						strList_FolderNames.clear();
					}
					docInfoMap.put("CategoryID", strCategoryID);
					docInfoMap.put("CategoryName", strCatergoryName);
				}

				// The impact relationship is reported as None, Input, Output or both. Documents
				// with no content info default to None.
				switch (cntInfoMap.ioMode) {
				case NONE:
					strIsInputORoutput = "None";
					break;
				case INPUT:
					strIsInputORoutput = RELATIONSHIP_SIMULATION_INPUT;
					break;
				case OUTPUT:
					strIsInputORoutput = RELATIONSHIP_SIMULATION_OUTPUT;
					break;
				case INPUT_OUTPUT:
					strIsInputORoutput = "both";
					break;
				default:
					break;
				}
			}
			else {
				strList_FolderIds = new StringList();
				strList_FolderNames = new StringList();
				strIsInputORoutput = "None";
			}

			docInfoMap.put("FolderIDs", strList_FolderIds);
			docInfoMap.put("FolderNames", strList_FolderNames);
			docInfoMap.put("DocImpactRel", strIsInputORoutput);
			docInfoMap.put("DocID", docId);
			docInfoMap.put("DocType", docType);
			docInfoMap.put("DocName", docName);
			docInfoMap.put("DocContentRel", connectionName);
			docInfoMap.put("DocContentRelId", connectionId);
			docInfoMap.put("DocDescription", description);
			docInfoMap.put("type", docType);
			docInfoMap.put("name", docName);
			docInfoMap.put("revision", doc_revision);
			docInfoMap.put("physicalid", physicalId);

			StringList fileLockers = new StringList();
			StringList strl_fileNames = new StringList();
			StringList strl_ActiveFileVersions = new StringList();

			// A multi-valued select comes back as a StringList when there are several values and
			// as a plain String when there is one. The cast failure falls back to a one-element
			// list. This applies to each of the four selects below.
			try {
				fileLockers = (StringList) folderMap.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
			}
			catch (final ClassCastException exp) {
				fileLockers.add((String) folderMap.get(CommonDocument.SELECT_ACTIVE_FILE_LOCKER));
			}

			try {
				strl_fileNames = (StringList) folderMap.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
			}
			catch (final ClassCastException exp) {
				strl_fileNames.add((String) folderMap.get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION));
			}

			try {
				strl_ActiveFileVersions = (StringList) folderMap.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
			}
			catch (final ClassCastException exp) {
				strl_ActiveFileVersions.add((String) folderMap.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION));
			}

			final String doc_VersionFlag = (String) folderMap.get(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
			StringList filesList = new StringList();

			try {
				filesList = (StringList) folderMap.get("format.file.name");
			}
			catch (final ClassCastException exp) {
				filesList.add((String) folderMap.get("format.file.name"));
			}
			// get the corresponding engineering document name for the vpm doc and process the VPM document
			if (TYPE_PLMDMT_DOCUMENT.equalsIgnoreCase(docType)) {
				docInfoMap.put("VPMDocFileStreamName", filesList.remove(0));
				final String strVpmDocNeededAttrib = (String) folderMap.get(SELECT_ATTRIBUTE_VPM_FILE_NAME);
				final String strEnggDocName = SlmUtil.getEnggDocFileName(strVpmDocNeededAttrib);
				filesList.add(strEnggDocName);
				docTitle = strEnggDocName;
			}

			docInfoMap.put("DocFiles", filesList);
			if (docTitle == null) {
				docTitle = "";
			}

			docInfoMap.put("DocTitle", docTitle);

			if (docEXID != null && !docEXID.isEmpty()) {
				docInfoMap.put("externalID", docEXID);
			}
			docInfoMap.put(CommonDocument.SELECT_MOVE_FILES_TO_VERSION, doc_VersionFlag);
			docInfoMap.put("DocVersionable", doc_VersionFlag);

			if (fileLockers != null) {
				docInfoMap.put(CommonDocument.SELECT_ACTIVE_FILE_LOCKER, fileLockers);
			}
			if (strl_fileNames != null) {
				docInfoMap.put(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION, strl_fileNames);
			}
			if (strl_ActiveFileVersions != null) {
				docInfoMap.put(CommonDocument.SELECT_ACTIVE_FILE_VERSION, strl_ActiveFileVersions);
			}

			final String str_CadType = (String) folderMap.get(SELECT_ATTRIBUTE_CAD_TYPE);
			final boolean bool_isKindOFMCADModel = Boolean.parseBoolean((String) folderMap
					.get(SELECT_IS_KIND_OF_MCAD_MODEL));
			final boolean bool_isKindOFMCADDrawing = Boolean.parseBoolean((String) folderMap
					.get(SELECT_IS_KIND_OF_MCAD_DRAWING));

			boolean bool_isKindOFOptParam = false;
			// The loop stops at the first chooser type the object is a kind of, so the flag is
			// true if any one of them matches.
			for (Iterator iterator_Doc = chooserTypesList.iterator(); iterator_Doc.hasNext();) {
				final String Str_ChooserType = (String) iterator_Doc.next();
				bool_isKindOFOptParam = Boolean.parseBoolean((String) folderMap.get("type.kindof[" + Str_ChooserType
						+ "]"));
				if (bool_isKindOFOptParam) {
					break;
				}
			}

			docInfoMap.put("isKindOFMCADModel", "" + bool_isKindOFMCADModel);
			docInfoMap.put("isKindOFMCADDrawing", "" + bool_isKindOFMCADDrawing);
			docInfoMap.put("isKindOFOptParam", "" + bool_isKindOFOptParam);
			docInfoMap.put("cadtype", str_CadType);

			final boolean bool_isKindOFVPM = Boolean.parseBoolean((String) folderMap.get(SELECT_IS_KIND_OF_VPM));
			// For VPM objects the usage, the discipline and the most specific VPM kind are read
			// per document. The kinds are checked from most to least specific, so the first match
			// wins.
			if (bool_isKindOFVPM) {
				docInfoMap.put("isVPMObject", TRUE);
				final DomainObject VPMdocsDomObj = new DomainObject(docId);

				final String str_VpmUsage = VPMdocsDomObj.getAttributeValue(context, ATTRIBUTE_VPM_USAGE);
				final String str_VpmDiscipline = VPMdocsDomObj.getAttributeValue(context, ATTRIBUTE_VPM_DISCIPLINE);

				docInfoMap.put("DocVpmUsage", str_VpmUsage);
				docInfoMap.put("DocVpmDiscipline", str_VpmDiscipline);

				if (VPMdocsDomObj.isKindOf(context, TYPE_VPM_SIMULATION)) {
					docInfoMap.put("DocVpmType", "Simulation");
				}
				else if (VPMdocsDomObj.isKindOf(context, TYPE_VPM_REFERENCE)) {
					docInfoMap.put("DocVpmType", "Product");
				}
				else if (VPMdocsDomObj.isKindOf(context, TYPE_PLM_CORE_REP_REFERENCE)) {
					docInfoMap.put("DocVpmType", "Representation");
				}
				else if (VPMdocsDomObj.isKindOf(context, TYPE_PLM_REFERENCE)) {
					docInfoMap.put("DocVpmType", "Reference");
				}
			}

			// constructed the map with attributes, adding the map in list
			allDocsMapList.add(docInfoMap);
		}

		final MapList BOdocs = new MapList();

		MapList rules_DOWNLOAD = null;

		// Only exportable documents are expanded through the business object export rules. The
		// export rules are loaded at most once per call and only when at least one such document
		// exists, which avoids reading the activity definition for nothing.
		for (Iterator iterator_Doc = allDocsMapList.iterator(); iterator_Doc.hasNext();) {
			final Map doc = (Map) iterator_Doc.next();
			final String strDocType = (String) doc.get("DocType");
			if (!SimulationContentUtil.isExportableType(context, strDocType)) {
				continue;
			}

			final String strDocId = (String) doc.get("DocID");

			final StringList folderIds = (StringList) doc.get("FolderIDs");
			final StringList folderNames = (StringList) doc.get("FolderNames");

			if (rules_DOWNLOAD == null) {
				rules_DOWNLOAD = getAllRules_DOWNLOAD(context, objId, "ExportRules");
			}

			final MapList allBODocs = getAllDocsForBOExportRule(context,
					rules_DOWNLOAD,
					objId,
					strDocId,
					folderIds,
					folderNames);

			BOdocs.addAll(allBODocs);
		}

		// Documents found through the business object rules are appended after all directly
		// related documents, so the direct ones keep their order at the front.
		allDocsMapList.addAll(BOdocs);

		return allDocsMapList;
	}

	/**
	 * Initializes string lists from properties by loading custom BO export
	 * types, relationships, and document relationships if not already loaded.
	 *
	 * @param context The Matrix context containing the current session
	 *                information.
	 */
	private static void initStringListsFromProperties(final Context context) {

		// The custom type list acts as the guard for all three static lists. Once it is set, later
		// calls never reload them, including the relationship lists. The values read from the
		// first context are shared by every later caller.
		if (customTypesForBOExport != null) {
			return;
		}

		customTypesForBOExport = SimulationContentUtil.getCustomTypesForBOExport(context);
		if (customRelsForBOExport == null) {
			customRelsForBOExport = SimulationContentUtil
					.getCustomRelationshipsForBOExport(context);
		}
		if (customDocRelsForBOExport == null) {
			customDocRelsForBOExport = SimulationContentUtil
					.getCustomDocRelationshipsForBOExport(context);
		}
	}

	/**
	 * Retrieves all documents associated with a given business object export
	 * rule.
	 * <p>
	 * This method iterates through the provided rules, checks for the existence
	 * of documents related to the specified business object, and collects them
	 * into a MapList.
	 * </p>
	 *
	 * @param context     The Matrix context containing the current session
	 *                    information.
	 * @param rules       A MapList containing the export rules.
	 * @param activityId  The ID of the activity the rules belong to.
	 * @param objId       The ID of the business object for which to retrieve
	 *                    documents.
	 * @param folderIds   The folder IDs to set on the found documents.
	 * @param folderNames The folder names to set on the found documents.
	 * @return A MapList containing the documents associated with the rules
	 *         and the specified object.
	 * @throws Exception If an error occurs during the retrieval process.
	 */
	private static MapList getAllDocsForBOExportRule(final Context context,
			final MapList rules,
			final String activityId,
			final String objId,
			final StringList folderIds,
			final StringList folderNames) throws Exception {

		_logger.entry("Inside getAllDocsForBOExportRule()");
		initStringListsFromProperties(context);

		final MapList returnList = new MapList();
		final StringList relList = new StringList(
				customDocRelsForBOExport);
		final StringList docselectList = StringList.create(new String[] { "type", "name", "revision", "id",
				"physicalid", "format.file.name" });
		for (Iterator iterator = rules.iterator(); iterator.hasNext();) {
			final Map rule = (Map) iterator.next();
			final String boSOID = (String) rule.get("BuSOID");
			final String parent = SimulationDataUtil.getToSideObjId(context, activityId, boSOID);
			// A rule applies only when the object on the to side of its BuSOID is the object being
			// exported. Rules for other objects are skipped.
			if (parent != null && parent.equals(objId)) {

				// Read access check on business object
				if (!SimulationUtil.checkForReadAccessOnBusinessObject(context, objId)) {
					continue;
				}
				final String strIsReference = (String) rule.get("refdoc");

				// The reference document relationship is added to the shared relList and stays
				// there for the rules that follow in this call. The contains check keeps it from
				// being added twice.
				if ("true".equalsIgnoreCase(strIsReference)) {
					if (!relList.contains(RELATIONSHIP_REFERENCE_DOCUMENT)) {
						relList.add(RELATIONSHIP_REFERENCE_DOCUMENT);
					}
				}
				final String strrelList = SlmUtil.getCommaSeparatedString(relList);

				// With no relationships to follow there is nothing to expand, so the rule is
				// skipped.
				if (strrelList.isEmpty()) {
					continue;
				}
				// get tree structure objects for the objId
				final StringList objIds = StringList.create(new String[] {
						objId });
				final String treeExport = (String) rule.get("TreeExport");
				// With TreeExport set, documents are also gathered from every object reached
				// downward through the custom types and relationships, not just from the exported
				// object itself.
				if (Boolean.parseBoolean(treeExport)) {
					final String sType = SlmUtil.getCommaSeparatedString(customTypesForBOExport);
					final String sRel = SlmUtil.getCommaSeparatedString(customRelsForBOExport);
					final MapList treeObjsList = new DomainObject(objId).getRelatedObjects(context,
							sRel,
							sType,
							StringList.create(new String[] {
									"id" }),
							null,
							false, true, (short) 0, null, null, 0);
					treeObjsList.forEach(treeObjs -> {
						final String treeObjId = (String) ((Map) treeObjs).get("id");
						objIds.add(treeObjId);
					});
				}

				final MapList allDocs = new MapList();
				objIds.forEach(obj -> {
					// An error on one object is printed and that object's documents are dropped,
					// so the other objects in the tree are still collected.
					try {
						final MapList docs = getAllDocsWithCustomDocRel(context, obj, strrelList, docselectList,
								folderNames, folderIds, rule);
						allDocs.addAll(docs);
					}
					catch (final Exception e) {
						e.printStackTrace();
					}
				});

				returnList.addAll(allDocs);

			}
		}
		return returnList;
	}

	/**
	 * Retrieves all documents related to a specified object ID based on given
	 * relationships and types.
	 * <p>
	 * This method fetches related objects and constructs a map for each
	 * document found, including its ID, name, revision, and associated
	 * metadata. It is useful for gathering document details for further export
	 * operations.
	 * </p>
	 *
	 * @param context     The Matrix context containing the current session
	 *                    information.
	 * @param objId       The ID of the object for which to retrieve related
	 *                    documents.
	 * @param relList     A comma-separated string of relationships to filter
	 *                    the related objects.
	 * @param objSelects  A StringList of attributes to select for the related
	 *                    objects.
	 * @param folderNames A StringList of folder names associated with the
	 *                    documents.
	 * @param folderIds   A StringList of folder IDs associated with the
	 *                    documents.
	 * @param rule        A Map containing additional rules for the export
	 *                    process.
	 * @return A MapList containing the documents related to the specified
	 *         object.
	 * @throws Exception If an error occurs during the retrieval process.
	 */
	private static MapList getAllDocsWithCustomDocRel(final Context context,
			String objId,
			String relList,
			StringList objSelects,
			StringList folderNames,
			StringList folderIds,
			Map rule) throws Exception {
		final MapList returnList = new MapList();
		final String sType = SlmUtil.getCommaSeparatedString(TYPE_LIST_DOCUMENT);
		String ruleName = (String) rule.get("name");
		String ruleId = (String) rule.get("id");
		final MapList allDocsList = new DomainObject(objId).getRelatedObjects(context,
				relList,
				sType,
				objSelects,
				null,
				true, true, (short) 0, null, null, 0);

		for (Iterator iterator = allDocsList.iterator(); iterator.hasNext();) {
			Map docInfo = (Map) iterator.next();
			String docId = (String) docInfo.get("id");
			String docName = (String) docInfo.get("name");
			// The title is the part of the name before the first hyphen. For example, a name of
			// "Spec-0001" gives the title "Spec".
			String docTitle = docName.substring(0, docName.indexOf("-"));

			StringList files = new StringList();
			try {
				files = (StringList) docInfo.get("format.file.name");
			}
			catch (final ClassCastException exp) {
				files.add((String) docInfo.get("format.file.name"));
			}

			final Map doc = new HashMap();
			doc.put("DocID", docInfo.get("id"));
			doc.put("physicalid", docInfo.get("physicalid"));
			doc.put("DocName", docInfo.get("name"));
			doc.put("FileName", docInfo.get("name"));
			doc.put("DocTitle", docTitle);
			doc.put("DocFiles", files);
			doc.put("DocContentRelId", "");
			doc.put("DocImpactRel", "");
			doc.put("DocType", docInfo.get("type"));
			doc.put("DocContentRel", "");
			// Every document found for the rule shares the same folder lists as the document that
			// triggered it, so it is placed in that document's folder. The content, impact and
			// category fields are left empty because these documents are not attached as
			// simulation content.
			doc.put("FolderIDs", folderIds);
			doc.put("CategoryName", "");
			doc.put("CategoryID", "");
			doc.put("FolderNames", folderNames);
			doc.put("RuleName", ruleName);
			doc.put("RuleID", ruleId);
			doc.put("revision", docInfo.get("revision"));
			doc.put("BOdoc", TRUE);
			returnList.add(doc);

		}
		return returnList;
	}

	/**
	 * Checks if any business object referenced by a "referenced" rule in the
	 * provided connectionRuleList is not connected to the given object.
	 */
	private static boolean isAnyRefBOFromDwnldRulesMissing(final Context context,
			final List<? extends Map<String, String>> connectionRuleList,
			final DomainObject schematicObject) throws Exception {
		for (final Map<String, String> connectionRule : connectionRuleList) {
			// Only rules whose contentRel is referenced are checked. An empty id for the to-side
			// object means the referenced business object is not connected to the schematic.
			if ("referenced".equals(connectionRule.get("contentRel"))) {
				final String boReferenceId = (String) connectionRule.get("referenceId");
				if (boReferenceId != null) {
					final String boId = SimulationDataUtil.getToSideObjId(context, schematicObject, boReferenceId);
					if (boId.isEmpty()) {
						return true;
					}
				}
			}
		}
		return false;

	}

}
