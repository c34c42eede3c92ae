/*
 * Stores, reads and removes a typed path attached to an owner, which is a business object or a
 * relationship in the matrix database. Each path is keyed by a reference UUID held in a path
 * attribute. A caller sets owner, the path elements and the reference id through the setters, then
 * calls createPathObject, getPath or deletePath with a Context. createPathObject resolves each
 * element id as a business object or, failing that, as a relationship, then adds the path to the
 * owner. getPath and deletePath find the owner's path whose attribute equals referenceId and
 * either decode its stored value into maps or remove it by id.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.jaxb.Dataelement;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Path;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.UUID;

public class PathE6WService {

    /**
     * Id of the object or relationship that carries the path; isValidBusObj decides which of the
     * two it is on every call.
     */
    String owner;
    /**
     * UUID that tags one path on the owner. createPathObject generates it when it is blank, and
     * getPath and deletePath need it set.
     */
    String referenceId;
    /**
     * Schema names are resolved once in the constructor from symbolic property keys, so every
     * select made by this instance uses the same path type and attribute.
     */
    private final String PATHTYPE_SimulationData;
    private final String ATTRIBUTE_RelationshipUUID;

    /**
     * Select expressions built from those names; e.g. paths[T].path.attribute[A] yields the A
     * value of each path of type T on the owner. getPathInfo relies on the lists returned for
     * these selects lining up path by path.
     */
    private final String PATHS_PATH_ATTRIBUTE;
    private final String PATHS_PATH_VALUE;
    private final String PATHS_PATH_ID;

    /**
     * Ordered ids of the members of the path to create; only createPathObject reads this field.
     */
    String[] pathElems;


/**
 * Takes a Context because the schema names are looked up through it.
 */
public  PathE6WService(Context context){
    	PATHTYPE_SimulationData	= PropertyUtil.getSchemaProperty(context,"pathtype_SimulationData");
    	ATTRIBUTE_RelationshipUUID = PropertyUtil.getSchemaProperty(context,"attribute_RelationshipUUID");	
    	
    	PATHS_PATH_ATTRIBUTE	= "paths[" + PATHTYPE_SimulationData + "].path.attribute[" + ATTRIBUTE_RelationshipUUID + "]";
    	PATHS_PATH_VALUE	= "paths[" + PATHTYPE_SimulationData + "].path.value";
    	PATHS_PATH_ID	= "paths[" + PATHTYPE_SimulationData + "].path.id";    
           
    }

	public String getReferenceId(){
		return this.referenceId;
	}

	public void setReferenceId(String referenceId){
		this.referenceId = referenceId;
	}

	public String[] getPathElems(){
		return this.pathElems;
	}

	public void setPathElems(String[] pathElems){
		this.pathElems = pathElems;
	}

	public String getOwner(){
		return this.owner;
	}

	public void setOwner(String owner){
		this.owner = owner;
	}


    @SuppressWarnings("deprecation")
	public Dataelement createPathObject(Context context) throws Exception {

		// Needs an owner of two or more characters and at least one path element. setPathElems
		// must have been called first, because pathElems is read here without a null check.
		if (owner == null || pathElems.length <= 0 || owner.length() <= 1) {
			throw new IllegalArgumentException("Provided inputs are incorrect");
		}
		
		BusinessObjectWithSelect busWSelect = null;
		RelationshipWithSelect relWSelect = null;
		

		StringList objSelects = StringList.create(new String[] { "type",
				"physicalid", "logicalid", "majorid", "updatestamp" });

		try {		
		    
			// Every id is queried both as a business object and as a relationship, and the loop
			// below reads position i of each list for pathElems[i].
			BusinessObjectWithSelectList busWSelectList = BusinessObject
					.getSelectBusinessObjectData(context, pathElems, objSelects);
			
			RelationshipWithSelectList relWSelectList = matrix.db.Relationship
		             .getSelectRelationshipData(context, pathElems, objSelects);
			
			Path.Element[] pathElements = new Path.Element[pathElems.length];
			
            Path.Element pathElement = null;
            
			for(int i = 0; i < pathElements.length; i++){
				
				busWSelect = busWSelectList.getElement(i);				
				String pathElemObjType = busWSelect.getSelectData("type");
				
				// A non-empty type means the id resolved to a business object; otherwise the
				// relationship result at the same index is used, e.g. ids {object, relationship,
				// object} give kinds 1, 2, 1.
				if(pathElemObjType != null && !pathElemObjType.isEmpty()){
				    
				    pathElement =  createPathElement(i, pathElemObjType, busWSelectList.getElement(i));					
				}else{
					relWSelect = relWSelectList.getElement(i);				
				    pathElement = createPathElement(i, relWSelect);
				}
				pathElements[i] = pathElement;
			}			
				
			// A referenceId supplied by the caller is kept. When it is blank, a new hex UUID is
			// stored in the field, so later getPath or deletePath calls on this same instance find
			// the new path.
			if(referenceId == null || referenceId.isEmpty()) {
			    referenceId = UUID.getNewUUIDHEXString();	
			}
		
			// The path gets a single attribute, the reference UUID, which is the key that
			// getPathInfo searches by.
			AttributeList attrList = new AttributeList(1);
			attrList.add(new Attribute(new AttributeType(ATTRIBUTE_RelationshipUUID), referenceId));
					
			// The owner is tried as a business object first and is treated as a relationship id
			// when no such object exists.
			if(isValidBusObj(context, owner)) {
				BusinessObject ownerObj = new BusinessObject(owner);
				ownerObj.addPath(context, PATHTYPE_SimulationData, pathElements, attrList);			
			}else {
				Relationship ownerRel = new Relationship(owner);
				ownerRel.addPath(context, PATHTYPE_SimulationData, pathElements, attrList);
			}
													
			// The returned element is built from referenceId, which is the key needed to read or
			// delete this path later.
			return E6WServicesBase.createDataElement(referenceId);
			
		} catch (MatrixException e) {		

			throw e;
		}
	
	}

	/**
	 * Takes the type, physicalid, majorid, logicalid and updatestamp from the relationship's own
	 * select results, in that order.
	 */
	private Path.Element createPathElement(int index, RelationshipWithSelect relWSelect) {

		// element kind 2: relationship
		return new Path.Element(
				index, 2,
				relWSelect.getSelectData("type"), 
				relWSelect.getSelectData("physicalid"),
				relWSelect.getSelectData("majorid"), 
				relWSelect.getSelectData("logicalid"),
				relWSelect.getSelectData("updatestamp"), true);
	}

	/**
	 * Same layout as the relationship overload, but the type is passed in because the caller has
	 * already read it to choose the kind.
	 */
	private Path.Element createPathElement(int index, String pathElemObjType,
			BusinessObjectWithSelect busWSelect) {
		
		// element kind 1: business object
		return new Path.Element(
				index,1,pathElemObjType, 	
				busWSelect.getSelectData("physicalid"), 
				busWSelect.getSelectData("majorid"),
				busWSelect.getSelectData("logicalid"), 
				busWSelect.getSelectData("updatestamp"), true);
	}

    /**
     * Returns false rather than failing when no path on the owner carries referenceId. getPathInfo
     * throws IllegalArgumentException when owner or referenceId is blank.
     */
    public Boolean deletePath(Context context) throws MatrixException {		

		Boolean isOK = false;

		try {			
			// Selects the id of the matching path rather than its value, because removal works on
			// the path id.
			String pathId = getPathInfo(context, PATHS_PATH_ID);
            
			if(pathId != null && !pathId.isEmpty()) {
				Path path = new Path(pathId);
			    path.remove(context);			
			    isOK = true;
			}			
			
			return isOK;
			
		} catch (MatrixException e) {		

			throw e;
		}
	
	}
	
	/**
	 * Returns the result of the select given in value for the owner's path whose reference
	 * attribute equals referenceId, or null when no path matches.
	 */
	private String getPathInfo (Context context, String value) throws MatrixException {
		
		String result = null;
		StringList resultAttr = null;
        StringList pathListType = null;   
        
        try {        
        
        	if (!isValidParams()) {
        		throw new IllegalArgumentException("Provided inputs are incorrect");
        	}
            	            
        	// Both selects are fetched in one read, so the attribute list and the requested list
        	// share indexes.
        	StringList objSelects = StringList.create(new String[] {PATHS_PATH_ATTRIBUTE, value});
			BusinessObjectWithSelect ownerObj = null;
			RelationshipWithSelect ownerRel = null;
					
			if(isValidBusObj(context, owner)) {
				BusinessObject busObj = new BusinessObject(owner);
				ownerObj = busObj.select(context, objSelects);
                resultAttr = ownerObj.getSelectDataList(PATHS_PATH_ATTRIBUTE);
                pathListType = ownerObj.getSelectDataList(value);	
			}else {
				// A relationship owner is read through the bulk select call with a one-element id
				// array, and firstElement gives its only result.
				RelationshipWithSelect  relObj = Relationship.getSelectRelationshipData(context,
				                  new String[]{owner}, objSelects).firstElement();							
				resultAttr = relObj.getSelectDataList(PATHS_PATH_ATTRIBUTE);
				pathListType = relObj.getSelectDataList(value);

			}
		    
			// indexOf finds the first path whose attribute equals referenceId; e.g. attributes
			// [u1, u2] with referenceId u2 give index 1, so the result is the second entry of the
			// requested list.
			int index = (resultAttr != null) ? resultAttr.indexOf(referenceId) : -1;
				 
		    if(index >= 0) {
		   	   result = (String)pathListType.get(index);		  
		    }				
			
		  }catch (MatrixException e) {			

		     throw e;
	     }  
		
		return result;
			
	}	
	
	
 /**
  * Each map in the result describes one path member in order, and its exists entry is set to false
  * when that member no longer resolves.
  */
 public MapList getPath(Context context) throws MatrixException {		
		
		MapList resultList = new MapList();   
        
        try {   
        	
        	String pathVal = getPathInfo(context, PATHS_PATH_VALUE);	        
      
            // The stored value is split on ^. The part before the first ^ is skipped, and each
            // later part is one member with the comma-separated fields kind, type, physicalid,
            // logicalid, majorid and proxystamp; e.g. a value of the form "...^1,T,p1,l1,m1,s1"
            // yields one map with kind 1 and physicalid p1.
            String[] resultSplit = pathVal.split("\\"+"^");                        

	        // One slot per member, filled with physical ids for the existence check below.
	        String[] pathElems = new String[resultSplit.length - 1];
	        
	        for(int i=1; i< resultSplit.length; i++){
	        	String[] elem = resultSplit[i].split(",");
	        	Map<String,Object> j = new HashMap<String,Object>(6);
	        	j.put("kind", elem[0]);
	        	j.put("type", elem[1]);
	        	
	            pathElems[i - 1] = elem[2];//physicalid
	            
	        	j.put("exists", "true");	        	  
	        	j.put("physicalid", elem[2]);
	        	j.put("logicalid", elem[3]);
	        	j.put("majorid", elem[4]);
	        	j.put("proxystamp", elem[5]);
	        	
	        	resultList.add(j);
	        }	        
	        
	        // The returned indexes are positions in resultList, because pathElems was filled in
	        // the same order.
	        List<Integer> listDeleted = checkPathElements(context, pathElems);	
	        
			if(listDeleted != null){

				Iterator<Integer> iterator = listDeleted.iterator();
		        while (iterator.hasNext()) {
		        	int index = iterator.next();
		        	((Map)resultList.get(index)).put("exists", "false");
		       	}
			}				
			
		  }catch (MatrixException e) {			

		     throw e;
	     }        
	       
		return resultList;
			
	}		  

  /**
   * Returns the positions of ids that have an empty type both as a business object and as a
   * relationship. The list is empty, not null, when every id resolves.
   */
  private List<Integer> checkPathElements (Context context, String[] pathElems) throws MatrixException {
	 			 
	  	BusinessObjectWithSelect busWSelect = null;
	  	RelationshipWithSelect relWSelect = null;	  
	  	
	  	StringList objSelects = StringList.create(new String[] { "type"});	  	
	  	BusinessObjectWithSelectList busWSelectList = BusinessObject.getSelectBusinessObjectData(context, pathElems, objSelects);	
	  	RelationshipWithSelectList relWSelectList = matrix.db.Relationship.getSelectRelationshipData(context, pathElems, objSelects);
	  	  	
        List<Integer> indexToRemove = new ArrayList<Integer>();	  	
		for(int i = 0; i < busWSelectList.size(); i++){
            
			busWSelect = busWSelectList.getElement(i);				
			String pathElemObjType = busWSelect.getSelectData("type");			
			if(pathElemObjType == null || pathElemObjType.isEmpty()){				
				relWSelect = relWSelectList.getElement(i);
				String relType = relWSelect.getSelectData("type");				
                if(relType == null || relType.isEmpty()){
                   
                	 indexToRemove.add(i);
                }
			}
		 }
		return  indexToRemove;
	}
	  
  /**
   * Treats owner as a business object exactly when an object with that id exists; any other id,
   * including a relationship id, gives false.
   */
  private boolean isValidBusObj(Context context, String owner) throws MatrixException {	  
	  
	  boolean result = false;
      BusinessObject ownerObj = new BusinessObject(owner); 
      if (ownerObj.exists(context)) {    	  
    	  result = true;
      }
      return result;
  }
  
  /**
   * Both owner and referenceId must be non-empty; getPathInfo checks this before any database
   * read.
   */
  private boolean isValidParams () {
		
		if (owner != null && !owner.isEmpty() && referenceId != null && !referenceId.isEmpty()) {
			return true;
		}
		
		return false;
		
	}


}
