package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.DirectoryServices;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.fcs.mcs.Checkout;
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
import matrix.db.Context;
import matrix.db.File;
import matrix.db.FileList;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.StringResource;

/**
 * Class provides the server-side import/export functionality.
 * 
 *
 */
public class ImportExportServices implements SimulationConstants {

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
        StringList filenames = (StringList) mapInfo
                .get(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
        StringList formatnames = (StringList) mapInfo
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
        // both lists.
        if (null != formatName) {
            int idx = names.indexOf(formatName);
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
}
