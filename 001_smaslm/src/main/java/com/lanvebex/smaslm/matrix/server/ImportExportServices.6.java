package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.DirectoryServices;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Element;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import matrix.db.Context;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ImportExportServices implements SimulationConstants
{

    private static XLogger _logger                           = XLoggerFactory.getXLogger( "SMASLM_Logger" );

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

    
}
