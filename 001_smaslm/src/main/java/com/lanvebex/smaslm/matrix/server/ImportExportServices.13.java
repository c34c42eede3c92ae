package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.DirectoryServices;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.FileUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.simulationNav.service.VPLMCommonNavService;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.framework.ui.UINavigatorUtil;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ImportExportServices implements SimulationConstants
{

    private static XLogger _logger = XLoggerFactory.getXLogger("SMASLM_Logger");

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
                // Each value must hold at least three pipe-separated tokens, or this throws
                // ArrayIndexOutOfBoundsException. For example, "a|b|123" yields id "123".
                selectedDocIds.add(value.split("\\|")[2]);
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
}
