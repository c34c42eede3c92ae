package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.DirectoryServices;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkProperties;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.fcs.mcs.CheckinStart;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.TicketWrapper;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * This class contains methods used to execute import rules and to provide image import services.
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


}
