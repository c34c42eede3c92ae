/*
 * Wraps an XML document whose ParameterList element holds Parameter elements, exposes them as
 * ParameterAdapter objects, and adds, removes and looks them up by id or name. Lookups go through
 * maps that are built lazily under the instance lock. The id map also descends into parameters of
 * type aggregate, so nested parameters can be found by id.
 */
package com.lanvebex.smaslm.common.util;

import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.JDOMException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ParameterDataAdapter extends AbstractXMLAdapter {

	/*
	 * 
	 * Static Constructors
	 * 
	 */
	public static ParameterDataAdapter getInstance(String content) throws IOException, JDOMException {
		return new ParameterDataAdapter(content);
	}
	public static ParameterDataAdapter getInstance(Document document) {
		return new ParameterDataAdapter(document);
	}
	
	
	/*
	 * 
	 * Object cache
	 * 
	 */
	private transient Map<String,ParameterAdapter> parameterNameMap = null;
	/**
	 * Name and id caches, filled on the first lookup and then reused. addParameter and
	 * removeParameter don't reset them, so a map that is already built does not reflect later
	 * changes to the list.
	 */
	private transient Map<String,ParameterAdapter> parameterIdMap = null;
	
	
	/*
	 * 
	 * Constructor
	 * 
	 */
	private ParameterDataAdapter(String content) throws IOException, JDOMException {
		super(content);
	}
	private ParameterDataAdapter(Document document) {
		super(document);
	}

	
	/*
	 * 
	 * Info Methods
	 * 
	 */
	public String getParameterListLastId() {
		// null when there is no ParameterList element or it has no lastId attribute.
		Element parameterListElement = getParameterListElement(false);
		if (parameterListElement != null) {
			return parameterListElement.getAttributeValue("lastId");
		}
		else {
			return null;
		}
	}
	/**
	 * Wraps each top-level Parameter child in a new ParameterAdapter, in document order. A
	 * ParameterList element must exist, because the lookup here does not create one;
	 * hasParameterList can be checked first.
	 */
	public ParameterAdapter[] getParameters() {
		@SuppressWarnings("unchecked")
		List<Element> parameterNodes = getParameterListElement(false).getChildren("Parameter");
		ParameterAdapter[] parameters = new ParameterAdapter[(parameterNodes != null) ? parameterNodes.size() : 0];
		for (int i = 0; i < parameters.length; ++i) {
			parameters[i] = ParameterAdapter.getInstance((Element)parameterNodes.get(i));
		}
		return parameters;
	}
	public void addParameter(ParameterAdapter parameter) throws IllegalArgumentException {
		if (parameter != null) {
			// Creates ParameterList if needed and attaches the parameter's own root element, so
			// later edits through that adapter change this document.
			getParameterListElement(true).addContent(parameter.getRootElement());
		}
		else {
			throw new IllegalArgumentException("parameter == null");
		}
	}
	/**
	 * false when there is no ParameterList; otherwise returns the result of removing that
	 * parameter's root element from it.
	 */
	public boolean removeParameter(ParameterAdapter parameter) throws IllegalArgumentException {
		if (parameter != null) {
			Element parameterListElement = getParameterListElement(false);
			if (parameterListElement == null) {
				return false;
			}
			else {
				return parameterListElement.removeContent(parameter.getRootElement());
			}
		}
		else {
			throw new IllegalArgumentException("parameter == null");
		}
	}
	
	
	/**
	 * Builds the id map once while holding the instance lock; an unknown id gives null.
	 */
	public ParameterAdapter getParameterById(String parameterId) throws IllegalArgumentException {
		if (parameterId != null) {
			synchronized (this) {
				if (parameterIdMap == null) {
					parameterIdMap = buildParameterIdMap();
				}
				return (ParameterAdapter)parameterIdMap.get(parameterId);
			}
		}
		else {
			throw new IllegalArgumentException("parameterId == null");
		}
	}

	private transient Map<String,ParameterAdapter> aggrParameterIdMap = null;
	private transient Map<String,ParameterAdapter> orgParameterIdMap = null;

	/**
	 * Only top-level parameters are indexed by name; an unknown name gives null.
	 */
	public ParameterAdapter getParameterByName(String parameterName) throws IllegalArgumentException {
		if (parameterName != null) {
			synchronized (this) {
				if (parameterNameMap == null) {
					parameterNameMap = buildParameterNameMap();
				}
				return (ParameterAdapter)parameterNameMap.get(parameterName);
			}
		}
		else {
			throw new IllegalArgumentException("parameterName == null");
		}
	}

	/**
	 * Adds the aggregate itself, then each child Parameter; children of type aggregate recurse, so
	 * any depth is reached. For example, aggregate A holding B and aggregate C, with C holding D,
	 * yields A, B, C and D. When an id repeats, the last one added wins.
	 */
	private Map<String,ParameterAdapter> buildAggrParameterIdMap(ParameterAdapter parameter) {
	  Map<String,ParameterAdapter> map = new HashMap<String,ParameterAdapter>();
	  map.put(parameter.getId(), parameter);
	  @SuppressWarnings("unchecked")
	  List<Element> parameterNodes =parameter.getChildren("Parameter");
	  for (int j=0;j<parameterNodes.size();j++) {
		Element newElement = (Element)parameterNodes.get(j);
		ParameterAdapter param = new ParameterAdapter(newElement);
		String type =param.getType();
		if(!"aggregate".equalsIgnoreCase(type))
		  map.put(param.getId(),param);
		else {
		  // If parameter is type=Aggregate, iterate the parameter element
		  map.putAll(buildAggrParameterIdMap(param));
		}
	  }
	  return map;
	}

   /**
    * Every top-level parameter is added by id, and aggregates also add their nested parameters
    * through buildAggrParameterIdMap.
    */
   private Map<String,ParameterAdapter> buildParameterIdMap() {
	  ParameterAdapter[] parameters = getParameters();
	  Map<String,ParameterAdapter> map = new HashMap<String,ParameterAdapter> ();
	   
	   for (ParameterAdapter parameter:parameters) {
		map.put(parameter.getId(), parameter);
	   	String type =parameter.getType();
		if ("aggregate".equalsIgnoreCase(type)) {
			map.putAll(buildAggrParameterIdMap(parameter));
		}
	  }
	 	
	   
	  return map;
	}

	
	/**
	 * The first parameter with a given name wins; later duplicates are ignored.
	 */
	private Map<String,ParameterAdapter> buildParameterNameMap() {
		ParameterAdapter[] parameters = getParameters();
		Map<String,ParameterAdapter> map = new HashMap<String,ParameterAdapter> ();
		for (int i=0;i<parameters.length;++i) {
			ParameterAdapter parameter =parameters[i];
			if (!map.containsKey(parameter.getName()))
				map.put(parameter.getName(), parameter);
		}
		return map;
	}
	/*
	 * 
	 * Internal utils
	 * 
	 */
	public boolean hasParameterList() {
		return (getParameterListElement(false) != null);
	}
	public Element getParameterListElement(boolean create) {
		return getChildElement("ParameterList", create);
	}
	
}
