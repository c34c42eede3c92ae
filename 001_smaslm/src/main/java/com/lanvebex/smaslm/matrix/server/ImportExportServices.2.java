package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.fcs.common.Resources;
import com.matrixone.fcs.mcs.CheckinEnd;
import com.matrixone.fcs.mcs.CheckinStart;
import com.matrixone.jdl.bosBusinessObjectFile;
import com.matrixone.jdl.bosLocationSt;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectProxy;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;
import matrix.util.StringList;

/** Provide services for importing and exporting files from SLM data base to other systems.
 */
public class ImportExportServices implements SimulationConstants 
{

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


}
