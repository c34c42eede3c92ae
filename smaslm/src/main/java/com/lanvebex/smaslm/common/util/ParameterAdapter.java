/*
 * Wraps a JDOM Parameter element and reads or writes its attributes (id, name, type, mode, array
 * dimensions, compose and formulation values) and its child elements (Value, Result, Expression,
 * Limit, Description, AppData). Getters return attribute text or trimmed child text, and setters
 * pass create=true to the child lookups. For type timestamp, value setters parse the input through
 * parseDate and store a millisecond count, Result dates are stored formatted with DATE_PATTERN,
 * and the date readers accept both forms. Arrays are repeated Value children carrying an index
 * attribute. AppData children are keyed by a key attribute and found or appended by
 * getAppDataElement. The shared static date formats are used only inside synchronized blocks.
 */
package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.ParameterUtil;
import com.lanvebex.smaslm.matrix.server.ParameterWS;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Attribute;
import com.matrixone.jdom.Element;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

import matrix.db.Context;
import matrix.util.StringList;

public final class ParameterAdapter extends AbstractXMLAdapter {
	/**
	 * Values compared against the type attribute; of these, only TYPE_DATETIME changes behaviour
	 * here, through isDateParameter and setElementValue.
	 */
	public static final String TYPE_STRING = "string";
	public static final String TYPE_MULTILINE_STRING = "multiline";
	public static final String TYPE_DATETIME = "timestamp";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_REAL = "real";
	public static final String TYPE_PLMObject="plmobject";

	/**
	 * Mode attribute values: isExportParameter accepts both, export and input, isImportParameter
	 * accepts both, import and output, and none matches neither.
	 */
	private static final String MODE_NONE   = "none";
	private static final String MODE_BOTH   = "both";
	private static final String MODE_IMPORT = "import";
	private static final String MODE_EXPORT = "export";
	private static final String MODE_INPUT = "input";
	private static final String MODE_OUTPUT = "output";
	public static final String DATE_PATTERN = "MM/dd/yyyy hh:mm:ss a";
	/**
	 * One SimpleDateFormat shared by every instance; it is not thread-safe, so each use here locks
	 * on it.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);
	/**
	 * Default-locale medium date format, tried before DATE_PATTERN when the text being parsed is
	 * not a plain number.
	 */
	private static final DateFormat DISPLAY_DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);

	/**
	 * Holder for Value objects kept apart from the XML; no method here copies it to or from the
	 * Value children.
	 */
	private List<ParameterWS.Variable.Value> valueList;;


	/**
	 * Creates an empty list on first use, so callers never receive null.
	 */
	public List<ParameterWS.Variable.Value> getValueList() {
		if(valueList==null){
			valueList = new ArrayList<ParameterWS.Variable.Value>();
		}
		return valueList;
	}

	
	public void setValueList(List<ParameterWS.Variable.Value> valueList) {
		this.valueList = valueList;
	}
	/**
	 * Reads each Value child in document order: with sOperation "GET" the list holds the raw text
	 * strings, and any other operation gives Value objects carrying index and text. The arraydim
	 * attribute, e.g. "[2,3]", is stripped of its brackets and split on commas, and each part must
	 * be an integer or parseInt throws NumberFormatException.
	 */
	public MapList getArrayValueList(String sOperation){

		MapList vList = new MapList();
        String arrayDim = getArrayDim();
        arrayDim =arrayDim.replace("[","").replace("]","");
        String[] dimension =arrayDim.split(",");
        int total =1;
        for (int in=0; in<dimension.length;in++){
        	total=total*Integer.parseInt(dimension[in]);
        }
		@SuppressWarnings("unchecked")
		List<Element> arrayValue=(List<Element>)getRootElement().getChildren("Value");
		int total1 = arrayValue.size();
		for(int i=0;i<total1;i++){
			Element value = (Element) arrayValue.get(i);
			String val = value.getText();
			String index = value.getAttributeValue("index");

			ParameterWS.Variable.Value valueObj = new ParameterWS.Variable.Value();
			valueObj.setIndex(index);
			valueObj.setValue(val);

			if("GET".equals(sOperation)){
				vList.add(val);
			}else{
				vList.add(valueObj);
			}
		}
		return vList;

	}
	public void setArrayValueList(ArrayList arrayBindings){
	}
	/**
	 * Writes to the first Value child whose index matches indx ignoring case, through
	 * setElementValue, so a timestamp parameter gets the date conversion and may throw
	 * IllegalArgumentException. When no child matches, nothing changes. Every Value child must
	 * carry an index attribute, because its value is compared without a null check.
	 */
	public void setArrayValueElement(String indx, String value){
		Element valueElement =null;
		@SuppressWarnings("unchecked")
		List<Element> children=(List<Element>)getRootElement().getChildren("Value");
		for(int a=0;a<children.size();a++){
			valueElement=(Element)children.get(a);
			if(null!=valueElement) {
				String index=valueElement.getAttributeValue("index");

					if(index.equalsIgnoreCase(indx)){
						setElementValue(valueElement, value);
						break;
					}
			}
		}
	}
	  /**
	   * Call this before addArrayValueElements to replace the array rather than extend it.
	   */
	  public void removeArrayValueElements()
	  {
		 getRootElement().removeChildren("Value");
	  }
	 /**
	  * Appends one Value child per entry, in list order, with its text and index attribute, and
	  * leaves existing Value children in place. The text is written as given, so the timestamp
	  * conversion done by setValue does not apply here.
	  */
	 public void addArrayValueElements(List<ParameterWS.Variable.Value> valueObjList) throws Exception{
		 	Objects.requireNonNull(valueObjList, "Array parameter values cannot be set to null");
			 Element paramElement= getRootElement();

         for(ParameterWS.Variable.Value valueObj:valueObjList){
             Element valueElement = new Element("Value");
             valueElement.setText(valueObj.getValue());
             valueElement.setAttribute("index",valueObj.getIndex());

             paramElement.addContent(valueElement);
         }


	 }

	/*
	 *
	 * Static Constructors
	 *
	 */
	public static ParameterAdapter getInstance() {
		// Starts from an empty Parameter element with no attributes.
		return new ParameterAdapter(new Element("Parameter"));
	}
	public static ParameterAdapter getInstance(Element parameterElement) {
		return new ParameterAdapter(parameterElement);
	}
	/**
	 * Copy factory: the result holds a clone of the source element without its id attribute, so
	 * edits to the copy don't reach the source.
	 */
	public static ParameterAdapter getInstance(ParameterAdapter parameter) {
		return new ParameterAdapter(parameter);
	}

	/*
	 *
	 * Constructor
	 *
	 */
	private ParameterAdapter(ParameterAdapter parameter) {
		super((Element)(parameter.getRootElement().clone()));
		// Removing the id keeps the copy from carrying the source's identifier; setId can give it
		// a new one.
		this.clearId();
	}
	public ParameterAdapter(Element parameterElement) {
		super(parameterElement);
	}


	/*
	 *
	 * Info Methods
	 *
	 */
	public String getId() {
		return getRootElementAttributeValue("id");
	}


	public void setId(String id) {
		setRootElementAttributeValue("id", id);
	}
	public void clearId() {
		getRootElement().removeAttribute("id");
	}


	public String getName() {
		return getRootElementAttributeValue("name");
	}


	public void setName(String paramName) {
		setRootElementAttributeValue("name", paramName);
	}


	/**
	 * Matches timestamp in any letter case, but setElementValue compares case-sensitively, so a
	 * type of "Timestamp" passes here while its values are stored as plain text.
	 */
	public boolean isDateParameter() {
		return TYPE_DATETIME.equalsIgnoreCase(getType());
	}

	public String getType() {
		return getRootElementAttributeValue("type");
	}

	public String getSubType() {
		return getRootElementAttributeValue("subtype");
	}

	public String getValuetype() {
		return getRootElementAttributeValue("valuetype");
	}

	public String getArrayDim() {
		return getRootElementAttributeValue("arraydim");
	}


	public String getFormulationBoundScale() {
		return getRootElementAttributeValue("Formulation.BoundScale");
	}
	public String getFormulationLowerBound() {
		return getRootElementAttributeValue("Formulation.LowerBound");
	}
	public String getFormulationUpperBound() {
		return getRootElementAttributeValue("Formulation.UpperBound");
	}
	public String getFormulationObjective() {
		return getRootElementAttributeValue("Formulation.Objective");
	}
	public String getFormulationObjectiveWeight() {
		return getRootElementAttributeValue("Formulation.ObjectiveWeight");
	}
	public String getFormulationObjectiveScale() {
		return getRootElementAttributeValue("Formulation.ObjectiveScale");
	}



	public String getArraySizable() {
		return getRootElementAttributeValue("sizable");
	}
	public String getTransient() {
		return getRootElementAttributeValue("transient");
	}

	/**
	 * Returns the matching JDOM children without wrapping them.
	 */
	public List getChildren(String children){
		return getRootElement().getChildren(children);
	}

	/**
	 * Filled only by getAppDataIndexes; the three lists line up by position, with one entry for
	 * each AppData child read.
	 */
	StringList appDataIndexes = new StringList();
	StringList appDataKeys = new StringList();
	StringList appDataValues = new StringList();

	/**
	 * @return Returns the appDataKeys.
	 */
	public StringList getAppDataKeys() {
		return appDataKeys;
	}

	/**
	 * @return Returns the appDataValues.
	 */
	public StringList getAppDataValues() {
		return appDataValues;
	}

	/**
	 * Appends the index, key and text of every AppData child to the three instance lists and
	 * returns the index list. The lists are not cleared first, so entries from earlier calls
	 * remain. Each AppData child must carry key and index attributes, because their values are
	 * read without a null check.
	 */
	public StringList getAppDataIndexes(){
		Element parameterElement = getRootElement();
		Element appDataElement =null;
		List appDataList = parameterElement.getChildren("AppData");
		if(null!=appDataList && appDataList.size()!=0){
			ListIterator itr = appDataList.listIterator();
			while(itr.hasNext()){
				Element element = (Element)itr.next();
				Attribute aKey= element.getAttribute("key");
				Attribute aIndex= element.getAttribute("index");
				appDataIndexes.add(aIndex.getValue());
				appDataKeys.add(aKey.getValue());
				appDataValues.add(element.getText());
			}
		}
		return appDataIndexes;
	}




	public void setType(String paramType) {
		setRootElementAttributeValue("type", paramType);
	}


	/**
	 * input counts as export alongside both and export; a null or unknown mode gives false.
	 */
	public boolean isExportParameter() {
		String mode = getMode();
		return (MODE_BOTH.equals(mode) || MODE_EXPORT.equals(mode)|| MODE_INPUT.equals(mode));

	}

	/**
	 * output counts as import alongside both and import; a null or unknown mode gives false.
	 */
	public boolean isImportParameter() {
		String mode = getMode();
		return (MODE_BOTH.equals(mode) || MODE_IMPORT.equals(mode) || MODE_OUTPUT.equals(mode));
	}


	public String getMode() {
		return getRootElementAttributeValue("mode");
	}

	public void setModeNone() {
		setMode(MODE_NONE);
	}

	public void setModeBoth() {
		setMode(MODE_BOTH);
	}

	public void setModeImport() {
		setMode(MODE_IMPORT);
	}

	public void setModeExport() {
		setMode(MODE_EXPORT);
	}

	public void setMode(String paramMode) {
		setRootElementAttributeValue("mode", paramMode);
	}

	public void setValuetype(String paramValuetype) {
		setRootElementAttributeValue("valuetype", paramValuetype);
	}
	public void setArraySizable(String paramArraySizable) {
		setRootElementAttributeValue("sizable", paramArraySizable);
	}
	public void setArrayDim(String paramArrayDim) {
		setRootElementAttributeValue("arraydim", paramArrayDim);
	}

	public String getComposeId() {
		return getRootElementAttributeValue("composeId");
	}

	public void setComposeId(String paramComposeId) {
		setRootElementAttributeValue("composeId", paramComposeId);
	}

	public String getComposeType() {
		return getRootElementAttributeValue("composeType");
	}

	public void setComposeType(String paramComposeType) {
		setRootElementAttributeValue("composeType", paramComposeType);
	}

	public String getComposeStructure() {
		return getRootElementAttributeValue("composeStructure");
	}

	public void setComposeStructure(String paramComposeStructure) {
		setRootElementAttributeValue("composeStructure", paramComposeStructure);
	}

	/*
	 *
	 * Result Methods
	 *
	 */
	public boolean hasResult() {
		return (getResultElement(false) != null);
	}
	/**
	 * Trimmed Result text, or null when getResultElement(false) gives no element.
	 */
	public String getResult() {
		return getElementValue(getResultElement(false));
	}
	/**
	 * Goes through parseDate, so a millisecond count or either date format is accepted, and text
	 * that fits none of them gives null.
	 */
	public Date getResultsAsDate() {
		return parseDate(getResult());
	}
	public void setResult(String paramResult) {
		setElementText(getResultElement(true), paramResult);
	}
	/**
	 * Unlike setValue(Date), stores the date formatted with DATE_PATTERN instead of as
	 * milliseconds; a null date leaves empty text.
	 */
	public void setResult(Date paramResult) {
		setElementText(getResultElement(true), formatDate(paramResult));
	}
	/**
	 * Reads the error attribute through the non-creating lookup; the result is null when the
	 * Result element or its error attribute is absent.
	 */
	public String getResultError() {
		Element resultElement = getResultElement(false);
		if (resultElement != null) {
			return resultElement.getAttributeValue("error");
		}
		else {
			return null;
		}
	}
	/**
	 * Uses the creating lookup, so the error attribute has an element to sit on even before any
	 * result is set.
	 */
	public void setResultError(String paramError) {
		getResultElement(true).setAttribute("error", paramError);
	}
	/*
	 *
	 * Value Methods
	 *
	 */
	public String getValue() {
		// For a timestamp parameter this is the millisecond count written by setElementValue.
		return getElementValue(getValueElement(false));
	}

	public String getExpression(){
		return getElementValue(getExpressionElement(false));
	}

	/**
	 * Reads the Limit child, which setChoices fills with one choice per line.
	 */
	public String getChoices(){
		return getElementValue(getChoicesElement(false));
	}

	public String getDescription(){
		return getElementValue(getDescriptionElement(false));
	}

	public Date getValueAsDate() {
		return parseDate(getValue());
	}
	/**
	 * For a timestamp parameter the text must parse through parseDate, or IllegalArgumentException
	 * is thrown; a parsed value is stored as milliseconds.
	 */
	public void setValue(String paramValue) throws IllegalArgumentException {
		setElementValue(getValueElement(true), paramValue);

	}

	/**
	 * The value is first passed to ParameterUtil.validateValue with this parameter's type and
	 * name, and only the text it returns is stored, still through the timestamp conversion.
	 */
	public void setValue(Context context, String paramValue) throws Exception {
		String modValue = ParameterUtil.validateValue(context,getType(),paramValue,getName());
		setElementValue(getValueElement(true), modValue);

	}

		/**
		 * Finds or creates the AppData entry keyed Formulation.BoundScale, then sets its index
		 * (null becomes an empty string) and its key. The text is replaced only when valueAppData
		 * is non-empty, so null or empty input keeps the previous text. The context argument is
		 * not used. The set...AppData methods below follow the same steps for their own keys.
		 */
		public void setBoundScaleAppData(Context context,String valueAppData, String index) throws Exception{
		   Element appDataElement =getAppDataElement("Formulation.BoundScale");
		   if(index==null){
				index= "";
			}
			appDataElement.setAttribute("index", index);
			appDataElement.setAttribute("key", "Formulation.BoundScale");

			if(valueAppData!=null && !"".equals(valueAppData)){
				 setElementAppData(appDataElement,valueAppData);
			}
	}

		/**
		 * Same steps as setBoundScaleAppData, for the key Formulation.BoundWeight.
		 */
		public void setBoundWeightAppData(Context context,String valueAppData, String index) throws Exception{
			   Element appDataElement =getAppDataElement("Formulation.BoundWeight");
			   if(index==null){
					index= "";
				}
				appDataElement.setAttribute("index", index);
				appDataElement.setAttribute("key", "Formulation.BoundWeight");

				if(valueAppData!=null && !"".equals(valueAppData)){
					 setElementAppData(appDataElement,valueAppData);
				}
		}
		/**
		 * Same steps, for the key Formulation.LowerBound.
		 */
		public void setLowerBoundAppData(Context context,String valueAppData, String index) throws Exception{
			   Element appDataElement =getAppDataElement("Formulation.LowerBound");
			   if(index==null){
					index= "";
				}
				appDataElement.setAttribute("index", index);
				appDataElement.setAttribute("key", "Formulation.LowerBound");

				if(valueAppData!=null && !"".equals(valueAppData)){
					 setElementAppData(appDataElement,valueAppData);
				}
		}

		/**
		 * Same steps, for the key Formulation.UpperBound.
		 */
		public void setUpperBoundAppData(Context context,String valueAppData, String index) throws Exception{
			   Element appDataElement =getAppDataElement("Formulation.UpperBound");
			   if(index==null){
					index= "";
				}
				appDataElement.setAttribute("index", index);
				appDataElement.setAttribute("key", "Formulation.UpperBound");

				if(valueAppData!=null && !"".equals(valueAppData)){
					 setElementAppData(appDataElement,valueAppData);
				}
		}

		/**
		 * Unlike the other AppData setters, this one first checks the value against the
		 * ParameterObjective range list from SimulationUtil. A value not on the list throws
		 * IllegalArgumentException, with a message built from Error.Parameter.BadType and the
		 * parameter name, before any XML is touched.
		 */
		public void setObjectiveAppData(Context context,String valueAppData, String index) throws Exception{
			if (!SimulationUtil.getRangeList(context, "ParameterObjective").contains(valueAppData)){
				String strErrorID   = "Error.Parameter.BadType";
				String strParamName = getName();
				String strMessage = StringUtil.concat(strErrorID, ";;;;;;", strParamName);
				throw new IllegalArgumentException(strMessage);
			}
			Element appDataElement =getAppDataElement("Formulation.Objective");
			   if(index==null){
					index= "";
				}
				appDataElement.setAttribute("index", index);
				appDataElement.setAttribute("key", "Formulation.Objective");

				if(valueAppData!=null && !"".equals(valueAppData)){
					 setElementAppData(appDataElement,valueAppData);
				}
		}

		public void setObjectiveWeightAppData(Context context,String valueAppData, String index) throws Exception{
			   Element appDataElement =getAppDataElement("Formulation.ObjectiveWeight");
			   if(index==null){
					index= "";
				}
				appDataElement.setAttribute("index", index);
				appDataElement.setAttribute("key", "Formulation.ObjectiveWeight");

				if(valueAppData!=null && !"".equals(valueAppData)){
					 setElementAppData(appDataElement,valueAppData);
				}
		}

		public void setObjectiveScaleAppData(Context context,String valueAppData, String index) throws Exception{
			   Element appDataElement =getAppDataElement("Formulation.ObjectiveScale");
			   if(index==null){
					index= "";
				}
				appDataElement.setAttribute("index", index);
				appDataElement.setAttribute("key", "Formulation.ObjectiveScale");

				if(valueAppData!=null && !"".equals(valueAppData)){
					 setElementAppData(appDataElement,valueAppData);
				}
		}



	/*
	 *
	 * Value Methods
	 *
	 */
	public void setExpression(String paramValue) throws IllegalArgumentException {
		// Expression and Description text is stored as given, with no timestamp conversion; null
		// becomes empty text.
		setElementText(getExpressionElement(true), paramValue);
	}

	public void setDescription(String paramValue) throws IllegalArgumentException {
		setElementText(getDescriptionElement(true), paramValue);
	}


	/**
	 * Stores the date's millisecond count; null becomes empty text.
	 */
	public void setValue(Date paramValue) {
		setElementValue(getValueElement(true), paramValue);
	}


	/*
	 *
	 * Utils
	 *
	 */
	private String getElementValue(Element element) {
		// Returns null for a missing element, so callers can tell an absent child from one with
		// empty text.
		return (element != null) ? element.getTextTrim() : null;
	}

	/**
	 * This is the write path for Value text. A type of exactly "timestamp" is parsed and stored as
	 * milliseconds; for example, input "1500" parses as a number and is stored back as "1500". Any
	 * other type stores the text unchanged.
	 */
	private void setElementValue(Element element, String value) throws IllegalArgumentException {

		if (TYPE_DATETIME.equals(getType())) {
			Date valueDate = parseDate(value);
			if (valueDate != null) {
				setElementValue(element, valueDate);
			}
			else {
				throw new IllegalArgumentException("Bad Date Value");
			}
		}
		else{
			setElementText(element, value);
		}
	}
	private void setElementAppData(Element element, String value) throws IllegalArgumentException{
			setElementText(element,value);
	}


	/**
	 * Stores getTime() as decimal text; for example, a Date at 1500 ms becomes "1500".
	 */
	private void setElementValue(Element element, Date value) {
		setElementText(element, (value != null) ? Long.toString(value.getTime()) : null);
	}
	/**
	 * null is written as an empty string.
	 */
	private void setElementText(Element element, String value) {
		if (value != null) {
			element.setText(value);
		}
		else {
			element.setText("");
		}
	}

	/**
	 * The context argument is not used.
	 */
	public void setSubType(Context context,String paramValue) {
		setRootElementAttributeValue("subtype",paramValue);
	}

	/**
	 * Locks DATE_FORMAT because the same instance is shared by every adapter and by parseDate.
	 */
	private String formatDate(Date date) {
		if (date == null) {
			return null;
		}
		else {
			synchronized (DATE_FORMAT) {
				return DATE_FORMAT.format(date);
			}
		}
	}
	/**
	 * Tries three readings in order: a plain long taken as milliseconds since the epoch, then
	 * DISPLAY_DATE_FORMAT, then DATE_PATTERN. It returns null for null, empty text, or text that
	 * none of them accepts. For example, "1500" becomes a Date 1500 ms after the epoch, and
	 * non-numeric text falls through to the format parsers.
	 */
	private static synchronized Date parseDate(String dateStr) {
		if ((dateStr != null) && (dateStr.length()!=0)) {
			try {
				long timestamp = Long.parseLong(dateStr);
				// The Date from Calendar only supplies an object; its time is overwritten on the
				// next line.
				Date date = Calendar.getInstance().getTime();
				date.setTime(timestamp);
				return date;
			}
			catch (NumberFormatException nfe) {
				try {
					return parseDate(DISPLAY_DATE_FORMAT, dateStr);
				}
				catch (ParseException pe) {
					try {
						return parseDate(DATE_FORMAT, dateStr);
					}
					catch (ParseException pe2) {
						return null;
					}
				}
			}
		}
		else {
			return null;
		}
	}
	/**
	 * Parses strictly: leniency is switched off while the format is locked and then restored, and
	 * the whole string must be consumed. A failed parse leaves the position at 0, so it also ends
	 * in ParseException, which sends the caller on to the next format.
	 */
	private static Date parseDate(DateFormat dateFormat, String dateStr) throws ParseException {
		if ((dateStr != null) && (dateStr.length()!=0)) {
			synchronized (dateFormat) {
				ParsePosition pp = new ParsePosition(0);
				boolean lenientState = dateFormat.isLenient();
				dateFormat.setLenient(false);
				Date date = dateFormat.parse(dateStr, pp);
				dateFormat.setLenient(lenientState);
				if (pp.getIndex() < dateStr.length()) {
					throw new ParseException("Parse Exception", pp.getErrorIndex());
				}
				else {
					return date;
				}
			}
		}
		else {
			return null;
		}
	}
	private void setRootElementAttributeValue(String name, String value) {
		getRootElement().setAttribute(name, value);
	}
	private String getRootElementAttributeValue(String name) {
		return getRootElement().getAttributeValue(name);
	}


	public Element getValueElement(boolean create) {
		return getChildElement("Value", create);
	}
	public Element getExpressionElement(boolean create) {
			return getChildElement("Expression", create);
		}
	private Element getResultElement(boolean create) {
		return getChildElement("Result", create);
	}

	/**
	 * Choices are held in a child named Limit.
	 */
	private Element getChoicesElement(boolean create) {
		return getChildElement("Limit",create);
	}

	private Element getDescriptionElement(boolean create) {
		return getChildElement("Description",create);
	}

	/**
	 * Returns the first AppData child whose key equals appDataKey exactly. If none matches, it
	 * appends a new AppData element with no attributes for the caller to fill. Every existing
	 * AppData child must have a key attribute, because its value is read without a null check.
	 * Repeated calls with the same key reuse one element, so entries written through here stay one
	 * per key.
	 */
	private Element getAppDataElement(String appDataKey) {
		Element paramElement = getRootElement();
		Element appDataElement =null;
		Element appDataNode = null;
		List appDataList = paramElement.getChildren("AppData");
		if(null!=appDataList && appDataList.size()!=0){
			appDataElement = null;
			ListIterator itr = appDataList.listIterator();
			while(itr.hasNext()){
				appDataElement = (Element)itr.next();
				Attribute aKey= appDataElement.getAttribute("key");
				if(aKey.getValue().equals(appDataKey)){
					appDataNode=appDataElement;
					break;
				}
			}
		}
		if(appDataNode==null ){
			appDataNode = new Element("AppData");
			paramElement.addContent(appDataNode);
		}
		return appDataNode;
	}

	public List getAppDataElementList(){
		List childList = getChildren("AppData");
		return childList;
	}
	/**
	 * Returns a flat list alternating text and index for each AppData child whose key is
	 * strEssKey; for example, two matches give [text1, index1, text2, index2]. Each AppData child
	 * needs a key attribute, and each match needs an index attribute.
	 */
	public StringList getAppDataElementList(String strEssKey){
		StringList childElementList = new StringList();
		List appDataList = getChildren("AppData");
		ListIterator itr = appDataList.listIterator();
		Element tempElement =null;
		while(itr.hasNext()){
			tempElement = (Element)itr.next();
			Attribute aKey = tempElement.getAttribute("key");
			if(aKey.getValue().equals(strEssKey)){
				childElementList.add(tempElement.getText());
				Attribute aIndex = tempElement.getAttribute("index");
				childElementList.add(aIndex.getValue());
			}
		}
		return childElementList;
	}
	/**
	 * Marks the Limit child as type choice and replaces its text with each entry followed by a
	 * newline; for example, [a, b] gives "a\nb\n", and an empty list leaves empty text.
	 */
	public void setChoices(StringList choicesVector){

		Element choicesElement = getChoicesElement(true);
		choicesElement.setAttribute("type", "choice");
		choicesElement.setText("");
		String limitVal = "";
		int i = 1;
		for (int count = 0; count < choicesVector.size(); count++){

			String value = (String) choicesVector.get(count);

			limitVal = ((limitVal != null) && (!"".equals(limitVal))) ? (limitVal + value + "\n") : (limitVal + value + "\n");
		}
			choicesElement.setText(limitVal);
	}

	/**
	 * Walks the three lists in step and stops at the shortest; for example, sizes 3, 2 and 3 write
	 * two entries. Each key reuses or creates its AppData child through getAppDataElement, so a
	 * repeated key overwrites the earlier entry's index and text.
	 */
	public void setAppData(StringList appDataIndex, StringList appDataKey, StringList appDataValue){

		for (int indCount=0,caCount=0,cvCount=0; (indCount<appDataIndex.size()) &&(caCount<appDataKey.size()) &&(cvCount<appDataValue.size());) {

		String index = (String) appDataIndex.get(indCount);
		String key = (String) appDataKey.get(caCount);
		String value = (String) appDataValue.get(cvCount);

		Element appDataElement =getAppDataElement(key);

			Attribute aKey= appDataElement.getAttribute("key");
			if(aKey!=null){
				aKey.setValue(key);
			}else{
				appDataElement.setAttribute("key",key);

			}
			Attribute aIndex= appDataElement.getAttribute("index");

			if(aIndex!=null){
				aIndex.setValue(index);
			}else{
				appDataElement.setAttribute("index",index);
			}

			appDataElement.setText(value);

			indCount++;caCount++;cvCount++;
		}
	}

	/**
	 * Each map supplies Index, Key and Value entries. Maps without a Key are skipped. A null Index
	 * or Value leaves the existing attribute or text unchanged, so a newly created element may end
	 * up with only a key.
	 */
	public void setAppData(MapList appDataMapList){

		int appDataMapListSize = appDataMapList.size();
		for (int indCount=0; indCount< appDataMapListSize; indCount++)
		{
			Map appDataBindings = (Map)appDataMapList.get(indCount);

			String index = (String) appDataBindings.get("Index");
			String key = (String) appDataBindings.get("Key");
			String value = (String) appDataBindings.get("Value");

			if (null != key) {
				Element appDataElement =getAppDataElement(key);

				Attribute aKey= appDataElement.getAttribute("key");
				if(aKey!=null){
					if (null != key){
						aKey.setValue(key);
					}
				}else{
					if (null != key){
						appDataElement.setAttribute("key",key);
					}
				}
				Attribute aIndex= appDataElement.getAttribute("index");
				if(aIndex!=null){
					if (null != index){
						aIndex.setValue(index);
					}
				}else{
					if (null != index){
						appDataElement.setAttribute("index",index);
					}

				}

				if (null != value){
					appDataElement.setText(value);
				}
			}
		}
	}

}
