/*
 * Creates, edits and deletes the parameters stored in an object's parameter data, and lists, adds
 * and removes the data-flow mappings kept as DataFlow elements in a simulation's Definition XML.
 * The parameter services share one cycle: ParameterUtil.getParameterData loads the whole parameter
 * set, ParameterAdapter calls change it in memory, ParameterUtil.setParameterData writes it back,
 * and cestamp is then read from the object for the reply. A validation exception or an early error
 * return before that write leaves the stored data unchanged. The mapping services translate
 * between object ids and the internal flow-item ids found in each object's Definition XML.
 * getInternalIdfromDef does that translation and getIDMapOfInternalIds does it in the other
 * direction.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.jaxb.Dataelement;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.FieldValue;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.common.util.ParameterDataAdapter;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.JDOMException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import matrix.db.Context;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class extends E6WServicesBase. It implements services for Parameter
 * and parameter mappings.
 * 
 */
public final class Parameter6WServices extends E6WServicesBase {

	/**
	 * Create an instance of this Class
	 */
	private Parameter6WServices() {
	}

	/**
	 * This method receives the modified values of a parameter and updates
	 * Parameter object.
	 * 
	 * @param data
	 *            Contains the id of the Parameter and the updated values
	 * @return a data structure containing the cestamp and the Parameter name
	 */
	@SuppressWarnings("unchecked")
	public static Datagroup modify(Context context, Datagroup data)
			throws Exception {
		// modify loads the parameter set for the request's object id and finds the parameter by
		// the submitted "id". It applies each submitted field that is present and passes its
		// checks, then saves the whole set once and replies with cestamp and the submitted name.
		Datagroup group = new Datagroup();

		// This id names the object that owns the parameter set, not the parameter itself, which is
		// found by the "id" field below.
		String objectid = data.getObjectId();

		// Parameters object
		ParameterDataAdapter parameterData = ParameterUtil.getParameterData(
				context, objectid);

		// Parameter object
		String paramId = ServiceSave.getUpdatedFieldValue(data, "id", true);
		// The parameter is looked up in the set that was just loaded, so later setters change that
		// in-memory set and only take effect when it is saved at the end.
		ParameterAdapter parameter = parameterData.getParameterById(paramId);
		// if Parameter does not exist, throw a Null pointer exception.
		if (parameter == null) {
			// Thrown before any change is made, so an unknown id leaves the stored parameters
			// untouched.
			throw new NullPointerException("Parameter does not exist");
		}

		// Type and value type come from the stored parameter, not the request, so modify never
		// changes a parameter's type.
		String paramType = parameter.getType();

		// When one of these fields is null, the matching setter below is skipped and the stored
		// field keeps its value.
		String paramName = ServiceSave.getUpdatedFieldValue(data, "name", true);
		String paramDesc = ServiceSave.getUpdatedFieldValue(data, "Description", true);
		String paramMode = ServiceSave.getUpdatedFieldValue(data, "mode", true);
		String paramExpression = ServiceSave.getUpdatedFieldValue(data, "Expression", true);
		ParameterAdapter[] parameterList = parameterData.getParameters();
		// Validating if name is unique
		if (paramName != null && !parameter.getName().equals(paramName)) {

			// The list also holds the parameter's own current name, but the branch only runs when
			// the new name differs from it, so the parameter never clashes with itself. Renaming
			// "a" to "b" while another parameter is already called "b" goes to the error path.
			StringList names = new StringList();
			for (ParameterAdapter p : parameterList) {
				names.add(p.getName());
			}
			// A clash is sent to throwErrorMessage with the message key. setName is only reached
			// when no other parameter has the name.
			if (names.contains(paramName)) {
				throwErrorMessage(context,
						"Error.XmlTable.NonUniqueName");
			} else {
				parameter.setName(paramName);
			}
		}

		// get choices if any.
		String choicesStr = "";
		// choicesUI keeps the choices as sent for setChoices. choicesStr joins them with newlines
		// for validateChoices, for example "1", "2" gives "1\n2". An absent or empty choices
		// element leaves the stored choices unchanged.
		StringList choicesUI = new StringList();
		Dataelement choicesElt = (Dataelement) data.getDataelements().get(
				"choices");
		if (choicesElt != null && choicesElt.getValue().size() > 0) {
			for (FieldValue fv : (List<FieldValue>) (List) choicesElt.getValue()) {
				String choice = fv.getValue();
				choicesUI.add(choice);
				choicesStr += choice + "\n";
			}
			// trim removes the final newline, and also any leading blanks of the first choice and
			// trailing blanks of the last.
			choicesStr = choicesStr.trim();
		}

		// getting value
		String value = ServiceSave.getUpdatedFieldValue(data, "Value", true);
		// Set choices if any, and validate that choices are valid (depending on
		// the type).
		if (choicesStr != null && !"".equals(choicesStr)) {
			// validateChoices either returns true or throws IllegalArgumentException. The
			// exception is not caught here, so it leaves modify before setParameterData and the
			// rename above is not saved.
			if (validateChoices(context, parameter, choicesStr, value)
			// we have no choices for PLMObject
					&& !"plmobject".equals(paramType)) {
				parameter.setChoices(choicesUI);
			}
		}

		// Sizable is applied only to parameters whose stored value type is "array". For any other
		// value type it is ignored without an error.
		String valuetype = parameter.getValuetype();
		String sizable = ServiceSave.getUpdatedFieldValue(data, "sizable", true);
		if (sizable != null) {

			// only arrays can be sizable
			if ("array".equals(valuetype)) {
				parameter.setArraySizable(sizable);

			}
		}

		// get Appdata
		if (!"plmobject".equals(paramType)) {

			// Each Formulation field is applied only when its value is non-empty. Its ".index"
			// companion is passed as sent, possibly null. None of the Formulation fields is read
			// for plmobject parameters.
			String boundScaleAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.BoundScale", true);
			String boundScaleAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.BoundScale.index", true);
			if (boundScaleAppData != null && !"".equals(boundScaleAppData)) {
				parameter.setBoundScaleAppData(context, boundScaleAppData,
						boundScaleAppDataIndex);
			}

			String boundWeightAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.BoundWeight", true);
			String boundWeightAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.BoundWeight.index", true);
			if (boundWeightAppData != null && !"".equals(boundWeightAppData)) {
				parameter.setBoundWeightAppData(context, boundWeightAppData,
						boundWeightAppDataIndex);
			}

			String lowerBoundAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.LowerBound", true);
			String lowerBoundAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.LowerBound.index", true);
			if (lowerBoundAppData != null && !"".equals(lowerBoundAppData)) {
				parameter.setLowerBoundAppData(context, lowerBoundAppData,
						lowerBoundAppDataIndex);
			}

			String upperBoundAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.UpperBound", true);
			String upperBoundAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.UpperBound.index", true);
			if (upperBoundAppData != null && !"".equals(upperBoundAppData)) {
				parameter.setUpperBoundAppData(context, upperBoundAppData,
						upperBoundAppDataIndex);
			}

			String objectiveAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.Objective", true);
			String objectiveAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.Objective.index", true);
			if (objectiveAppData != null && !"".equals(objectiveAppData)) {
				parameter.setObjectiveAppData(context, objectiveAppData,
						objectiveAppDataIndex);
			}

			String objectiveWeightAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.ObjectiveWeight", true);
			String objectiveWeightAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.ObjectiveWeight.index", true);
			if (objectiveWeightAppData != null
					&& !"".equals(objectiveWeightAppData)) {
				parameter.setObjectiveWeightAppData(context,
						objectiveWeightAppData, objectiveWeightAppDataIndex);
			}

			String objectiveScaleAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.ObjectiveScale", true);
			String objectiveScaleAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.ObjectiveScale.index", true);
			if (objectiveScaleAppData != null
					&& !"".equals(objectiveScaleAppData)) {
				parameter.setObjectiveScaleAppData(context,
						objectiveScaleAppData, objectiveScaleAppDataIndex);
			}

		}

		// update AppData
		StringList indexElts = new StringList();
		StringList keysElts = new StringList();
		StringList valuesElts = new StringList();

		// setAppData runs only when all three lists are non-empty. A request that sends only keys
		// and values therefore leaves the stored AppData unchanged.
		Dataelement indices = (Dataelement) data.getDataelements().get(
				"AppDataIndex");
		if (indices != null && indices.getValue().size() > 0) {
			for (FieldValue fv : (List<FieldValue>) (List) indices.getValue()) {
				indexElts.add(fv.getValue());
			}
		}
		Dataelement keys = (Dataelement) data.getDataelements().get("AppDataKey");
		if (keys != null && keys.getValue().size() > 0) {
			for (FieldValue fv : (List<FieldValue>) (List) keys.getValue()) {
				keysElts.add(fv.getValue());
			}
		}
		Dataelement values = (Dataelement) data.getDataelements().get(
				"AppDataValue");
		if (values != null && values.getValue().size() > 0) {
			for (FieldValue fv : (List<FieldValue>) (List) values.getValue()) {
				valuesElts.add(fv.getValue());
			}
		}
		if (!(indexElts.isEmpty() || keysElts.isEmpty() || valuesElts.isEmpty())) {
			parameter.setAppData(indexElts, keysElts, valuesElts);
		}

		// getting value
		if ("array".equals(valuetype)) {
			// For arrays the value list is taken from the "Value" element when present and from
			// "value" otherwise. The single "Value" string read earlier is used only for scalars
			// and choice checks.
			StringList valueList = new StringList();
			DataelementMap dataElements = data.getDataelements();
			Dataelement valuesList = dataElements.get("Value") != null ? (Dataelement) dataElements
					.get("Value")
					: (Dataelement) dataElements.get("value");
			if (valuesList != null && valuesList.getValue().size() > 0) {
				for (FieldValue fv : (List<FieldValue>) (List) valuesList.getValue()) {
					valueList.add(fv.getValue());
				}
			}

			List<ParameterWS.Variable.Value> arrayValueList = parameter.getArrayValueList("POST");
			int curIndex = 0;
			// Example: stored values 1, 2, 3 and submitted 1, 5. Position 0 matches and is
			// skipped. Position 1 is rewritten with the validated "5". Position 2 has no submitted
			// value and stays 3.
			for (ParameterWS.Variable.Value arrayValue : arrayValueList) {
				String index = arrayValue.getIndex();
				String currvalue = arrayValue.getValue();
				// Elements past the last value sent stay unchanged, so a request that omits
				// "Value" and "value" does not clear the array.
				if (curIndex < valueList.size()
						&& !valueList.get(curIndex).equals(currvalue)) {
					// Only positions whose incoming value differs from the stored one are
					// rewritten. The stored array order must match the order of the submitted
					// values, since position curIndex pairs the two.
					parameter.setArrayValueElement(index, ParameterUtil
							.validateValue(context, paramType, valueList
									.get(curIndex), paramName, false));
				}
				curIndex++;
			}

		} else {

			// For plmobject parameters the stored value is the reference to a connected simulation
			// data object, not a typed value, so it is handled by connecting and disconnecting
			// rather than validateValue.
			if ("plmobject".equals(paramType)) {
				String paramVal = parameter.getValue();
				// isNull is true when no connection is stored yet, that is when the stored value
				// is null or empty.
				boolean isNull = true;
				if ((paramVal != null && !paramVal.equals(""))) {
					isNull = false;
				}

				// Without a simDataId field the connection is left as it is.
				String URL = ServiceSave.getUpdatedFieldValue(data, "simDataId", true);

				if (URL != null) {
					SIMULATIONS sims = new SIMULATIONS(objectid);
					// With no current connection, a new one is made from simDataId and the
					// submitted Value. The returned reference is stored only when it is non-empty.
					if (isNull) {// connect to new simData object
						String value1 = sims.createSimulationDataConnection(context, URL,
								ServiceSave.getUpdatedFieldValue(data, "Value", true));
						boolean valueidnotnull = value1.equals("") ? false : true;
						if (valueidnotnull)
							parameter.setValue(value1);

					} else {// disconnect current, connect to another if it
						// exists
						boolean success = sims.disconnectReferencedObject(context,
								paramVal);
						// The stored reference changes only after a successful disconnect. An
						// empty simDataId then clears it. A non-empty one connects again, passing
						// the old reference, and the stored value is kept. A failed disconnect
						// changes nothing.
						if (success) {
							if (!URL.equals(""))
								sims.createSimulationDataConnection(context, URL,
										paramVal);
							else
								parameter.setValue("");
						}
					}
				}

			} else {
				// A failed value check returns an error datagroup before setParameterData, so none
				// of the changes made above, such as a rename or new choices, are saved.
				try {
					parameter.setValue(context, ParameterUtil.validateValue(
							context, paramType, value, paramName, false));
				} catch (Exception e) {
					return createErrorDatagroup(context, e);
				}
			}
		}

		// The mode is applied only when it is one of the values in the ParameterMode range. An
		// unknown mode is dropped without an error.
		StringList parameterModeRange = SimulationUtil.getRangeList(context, "ParameterMode");
		if (paramMode != null && parameterModeRange.contains(paramMode)) {
			parameter.setMode(paramMode);
		}

		// The description is applied whenever it is sent, even as an empty string, so an empty
		// string clears it.
		if (paramDesc != null) {
			parameter.setDescription(paramDesc);
		}
		if (paramExpression != null && !"plmobject".equals(paramType)) {
			parameter.setExpression(paramExpression);
		}

		// This is the only write of modify. Every change above becomes persistent here, in a
		// single save of the whole parameter set.
		ParameterUtil.setParameterData(context, objectid, parameterData);

		// send cestamp and parameter name in the output dataelements
		DataelementMap map = data.getDataelements();
		DomainObject newobj = new DomainObject();
		newobj.setId(objectid);
		// cestamp is read after the save, so the reply carries the stamp of the updated object.
		String cestamp = newobj.getInfo(context, "cestamp");
		StringList lst = new StringList();
		lst.add(cestamp);
		map.put("cestamp", createDataElement(lst));
		StringList lst2 = new StringList();
		// paramName is the submitted name, so this entry holds null when the request did not send
		// a name.
		lst2.add(paramName);
		map.put("Parameter Name", createDataElement(lst2));
		group.setDataelements(map);

		return group;
	}

	/**
	 * Checks a newline-separated choice list against the parameter's stored type, and checks that
	 * the given value is one of the choices. It returns true or throws IllegalArgumentException.
	 * The message is built by StringUtil.concat from a message key, sExtened and the parameter
	 * name.
	 */
	static boolean validateChoices(Context ctx, ParameterAdapter parameter, String choicesStr, String value) {
		String name = parameter.getName();
		String type = parameter.getType();
		String strVal = value;
		String sMsg = "";
		String sExtened = ";;;;;;";

		// Only string, real and integer parameters may have choices. Any other type with a
		// non-empty list is rejected at once.
		if (choicesStr != null
				&& choicesStr.length() > 0
				&& !type.equals("string")
				&& !type.equals("real")
				&& !type.equals("integer")) {
			sMsg = StringUtil.concat("Error.Parameter.ChoicesNotSupported", sExtened, name);
			throw new IllegalArgumentException(sMsg);
		}

		if (choicesStr != null && choicesStr.length() > 0) {
			// Choices are split on newlines and trimmed one by one, so " 2 " and "2" count as the
			// same choice.
			String[] choicesArr = choicesStr.split("\n");
			StringList choices = new StringList(choicesArr.length);
			for (int i = 0; i < choicesArr.length; i++) {
				String strChoice = choicesArr[i].trim();

				// Integer choices must parse with Integer.parseInt. For example "2.5" or a value
				// beyond the int range is rejected.
				if (type.equals("integer")) {
					try {
						Integer.parseInt(strChoice);
					} catch (Exception e) {
						sMsg = StringUtil.concat("Error.Parameter.ChoicesNotInteger", sExtened, name);
						throw new IllegalArgumentException(sMsg);
					}
				} else if (type.equals("real")) {

					// Real choices must parse with Double.parseDouble, and are then compared with
					// the earlier choices through ParameterUtil.compareReals before the exact-text
					// check below.
					try {
						Double.parseDouble(strChoice);

					} catch (Exception e) {
						sMsg = StringUtil.concat("Error.Parameter.ChoicesNotReal", sExtened, name);
						throw new IllegalArgumentException(sMsg);
					}

					// check for duplicates based on value
					if (ParameterUtil.compareReals(choices, strChoice)) {
						sMsg = StringUtil.concat("Error.Parameter.DuplicateChoices", sExtened, name);
						throw new IllegalArgumentException(sMsg);
					}
				}

				// Exact text duplicates are rejected for every type, for example "a" given twice
				// for a string parameter.
				if (choices.contains(strChoice)) {
					sMsg = StringUtil.concat("Error.Parameter.DuplicateChoices", sExtened, name);
					throw new IllegalArgumentException(sMsg);
				}

				choices.add(strChoice);
			}

			// Check if the value selected is one of the choices
			if (type.equals("real")) {
				// A null or empty value passes this check. Any other value must match a choice,
				// through compareReals for real parameters and by exact text for the others.
				if (!ParameterUtil.compareReals(choices, strVal) && strVal != null && strVal.length() > 0) {
					sMsg = StringUtil.concat("Error.Parameter.InvalidDefaultForChoice", sExtened, name);
					throw new IllegalArgumentException(sMsg);
				}
			} else if (!choices.contains(strVal) && strVal != null && strVal.length() > 0) {
				sMsg = StringUtil.concat("Error.Parameter.InvalidDefaultForChoice", sExtened, name);
				throw new IllegalArgumentException(sMsg);
			}
		}

		return true;
	}

	/**
	 * This method receives the attributes and creates a parameter object.
	 * 
	 * @param data
	 *            Input data received.
	 * @return A data structure containing the cestamp and the new Parameter
	 *         id.
	 * @throws Exception
	 */
	public static Datagroup create(Context context, Datagroup data)
			throws Exception {

		// create reads every field first, rejects an incomplete array or a duplicate name, and has
		// the attributes checked. It then builds a new ParameterAdapter, adds it to the set, saves
		// the set and replies with cestamp and the new parameter id.
		Datagroup group = new Datagroup();

		String objectid = data.getObjectId();
		String paramName = ServiceSave.getUpdatedFieldValue(data, "name", true);
		String paramType = ServiceSave.getUpdatedFieldValue(data, "type", true);
		String paramSubType = ServiceSave.getUpdatedFieldValue(data, "subtype", true);
		String value = ServiceSave.getUpdatedFieldValue(data, "Value", true);
		String simDataId = ServiceSave.getUpdatedFieldValue(data, "simDataId", true);
		// The value is taken from "Value" and falls back to the lowercase "value" field when that
		// is missing or empty.
		if (value == null || value.isEmpty()) {
			value = ServiceSave.getUpdatedFieldValue(data, "value", true);
		}
		String expression = ServiceSave.getUpdatedFieldValue(data, "Expression", true);

		String choicesStr = "";
		StringList choicesUI = new StringList();
		StringList indexElts = new StringList();
		StringList keysElts = new StringList();
		StringList valuesElts = new StringList();

		// Choices are collected as in modify, but they are not passed through validateChoices
		// here. The joined string goes to checkParameterAttributes through the attributes map
		// instead.
		Dataelement choices = (Dataelement) data.getDataelements().get(
				"choices");
		if (choices != null && choices.getValue().size() > 0) {
			for (FieldValue fv : (List<FieldValue>) (List) choices.getValue()) {
				String choice = fv.getValue();
				choicesUI.add(choice);
				choicesStr += choice + "\n";
			}

			choicesStr = choicesStr.trim();
		}

		String paramMode = ServiceSave.getUpdatedFieldValue(data, "mode", true);

		String valuetype = ServiceSave.getUpdatedFieldValue(data, "valuetype", true);

		String dimension = ServiceSave.getUpdatedFieldValue(data, "dimension", true);
		String sizeOfArray = ServiceSave.getUpdatedFieldValue(data, "sizeOfArray", true);
		String transientVal = ServiceSave.getUpdatedFieldValue(data, "transient", true);

		String paramDesc = ServiceSave.getUpdatedFieldValue(data, "Description", true);

		String sizable = ServiceSave.getUpdatedFieldValue(data, "sizable", true);

		// An array needs both a dimension and a size. Without them the reply holds only an "error"
		// element, and the parameter data is never loaded.
		if ("array".equals(valuetype)
				&& (dimension == null || dimension.equalsIgnoreCase("")
						|| sizeOfArray == null || sizeOfArray
						.equalsIgnoreCase(""))) {

			DataelementMap errorMap = new DataelementMap();
			StringList slistError = new StringList();
			slistError.add("Please give the array dimension and size");
			errorMap.put("error", (Dataelement) createDataElement(slistError));
			group.setDataelements(errorMap);
			return group;

		}

		// Parameters object
		ParameterDataAdapter parameterData = ParameterUtil.getParameterData(
				context, objectid);

		// check for uniqueness of parameter name

		ParameterAdapter[] parameterList = parameterData.getParameters();
		// Uniqueness is checked against every existing name. A clash throws
		// IllegalArgumentException rather than returning an error datagroup.
		StringList names = new StringList();
		for (ParameterAdapter parameter : parameterList) {
			names.add(parameter.getName());
		}

		if (names.contains(paramName)) {
			throw new IllegalArgumentException("Parameter name " + paramName
					+ " is not unique");
		}

		// Parameter object

		ParameterAdapter parameter = ParameterAdapter.getInstance();
		// The new parameter's id is a random UUID string. It is the value returned as "Parameter
		// Id".
		String paramId = UUID.randomUUID().toString();

		if (sizable != null) {
			parameter.setArraySizable(sizable);
		}
		// The map is also read back later: the array branch takes an ArrayIndex list from it.
		// Since checkParameterAttributes is the only call that receives the map, that list can
		// only come from there.
		Map attributes = new HashMap();

		// set name
		attributes.put("Name", paramName);
		int size = 0;
		// When no name is sent, the attribute check and the AppData handling are both skipped.
		if (paramName != null) {

			// set type
			attributes.put("Type", paramType);

			// set SubType
			attributes.put("Subtype", paramSubType);

			// set Value
			attributes.put("value", value);

			// Set the expression
			attributes.put("Expression", expression);

			// set choices
			attributes.put("choices", choicesStr);

			// set Mode
			attributes.put("FileMode", paramMode);

			// set valuetype
			attributes.put("ValueType", valuetype);

			// set dimension
			attributes.put("Dimension", dimension);

			// set sizeofarray
			attributes.put("SizeOfArray", sizeOfArray);

			// set transient
			attributes.put("Transient", transientVal);

			try {
				// A failed attribute check returns an error datagroup, and nothing is saved.
				ParameterUtil.checkParameterAttributes(context, attributes,
						objectid, false);
			} catch (Exception e) {
				return createErrorDatagroup(context, e);
			}
			// AppData follows the same rule as in modify: it is set only when index, key and value
			// lists are all non-empty.
			Dataelement indices = (Dataelement) data.getDataelements().get(
					"AppDataIndex");
			if (indices != null && indices.getValue().size() > 0) {
				for (FieldValue fv : (List<FieldValue>) (List) indices.getValue()) {
					indexElts.add(fv.getValue());
				}
			}
			Dataelement keys = (Dataelement) data.getDataelements().get(
					"AppDataKey");
			if (keys != null && keys.getValue().size() > 0) {
				for (FieldValue fv : (List<FieldValue>) (List) keys.getValue()) {
					keysElts.add(fv.getValue());
				}
			}
			Dataelement values = (Dataelement) data.getDataelements().get(
					"AppDataValue");
			if (values != null && values.getValue().size() > 0) {
				for (FieldValue fv : (List<FieldValue>) (List) values.getValue()) {
					valuesElts.add(fv.getValue());
				}
			}
			if (!(indexElts.isEmpty() || keysElts.isEmpty() || valuesElts
					.isEmpty())) {
				parameter.setAppData(indexElts, keysElts, valuesElts);
			}

		}

		// Set the parameter attributes.
		parameter.setName(paramName);
		parameter.setType(paramType);

		if (paramDesc != null) {
			parameter.setDescription(paramDesc);
		}

		// Formulation fields are read as in modify, and again not for plmobject parameters.
		if (!paramType.equals("plmobject")) {
			String boundScaleAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.BoundScale", true);
			String boundScaleAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.BoundScale.index", true);
			if (boundScaleAppData != null && !"".equals(boundScaleAppData)) {
				parameter.setBoundScaleAppData(context, boundScaleAppData,
						boundScaleAppDataIndex);
			}

			String boundWeightAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.BoundWeight", true);
			String boundWeightAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.BoundWeight.index", true);
			if (boundWeightAppData != null && !"".equals(boundWeightAppData)) {
				parameter.setBoundWeightAppData(context, boundWeightAppData,
						boundWeightAppDataIndex);
			}

			String lowerBoundAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.LowerBound", true);
			String lowerBoundAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.LowerBound.index", true);
			if (lowerBoundAppData != null && !"".equals(lowerBoundAppData)) {
				parameter.setLowerBoundAppData(context, lowerBoundAppData,
						lowerBoundAppDataIndex);
			}

			String upperBoundAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.UpperBound", true);
			String upperBoundAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.UpperBound.index", true);
			if (upperBoundAppData != null && !"".equals(upperBoundAppData)) {
				parameter.setUpperBoundAppData(context, upperBoundAppData,
						upperBoundAppDataIndex);
			}

			String objectiveAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.Objective", true);
			String objectiveAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.Objective.index", true);
			if (objectiveAppData != null && !"".equals(objectiveAppData)) {
				parameter.setObjectiveAppData(context, objectiveAppData,
						objectiveAppDataIndex);
			}

			String objectiveWeightAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.ObjectiveWeight", true);
			String objectiveWeightAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.ObjectiveWeight.index", true);
			if (objectiveWeightAppData != null
					&& !"".equals(objectiveWeightAppData)) {
				parameter.setObjectiveWeightAppData(context,
						objectiveWeightAppData, objectiveWeightAppDataIndex);
			}

			String objectiveScaleAppData = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.ObjectiveScale", true);
			String objectiveScaleAppDataIndex = ServiceSave.getUpdatedFieldValue(data,
					"Formulation.ObjectiveScale.index", true);
			if (objectiveScaleAppData != null
					&& !"".equals(objectiveScaleAppData)) {
				parameter.setObjectiveScaleAppData(context,
						objectiveScaleAppData, objectiveScaleAppDataIndex);
			}

		}
		if (paramSubType != null) {
			parameter.setSubType(context, paramSubType);
		}

		if (expression != null) {
			parameter.setExpression(expression);
		}

		if (valuetype != null) {
			parameter.setValuetype(valuetype);
		}

		// "X" separates the sizes. For example "3X4" becomes "3,4" and is stored as "[3,4]".
		if (sizeOfArray != null) {
			sizeOfArray = sizeOfArray.replace("X", ",");
			parameter.setArrayDim("[" + sizeOfArray + "]");
		}

		if (paramMode != null) {
			parameter.setMode(paramMode);
		}
		// The id is set after the other fields and before the parameter is added to the set.
		parameter.setId(paramId);

		// set choices, not for plmobject
		if (choicesStr != null && !paramType.equals("plmobject")) {
			// An empty choice string sets no choices.
			if (choicesStr.isEmpty() == false)
				parameter.setChoices(choicesUI);
		}
		// for plmobject, the value is the connection to the simulation data
		if (paramType.equals("plmobject")) {
			// The connection is made only when both simDataId and the object id are present, and
			// its returned reference becomes the value.
			String URL = simDataId;
			if (URL != null && objectid != null) {
				try {
					SIMULATIONS sims = new SIMULATIONS(objectid);
					String value1 = sims.createSimulationDataConnection(context,
							URL, value);
					parameter.setValue(value1);
				} catch (Exception e) {
					// A connection failure only marks the group with an error. The parameter is
					// still added and saved below, without a value.
					group.setError("plmobject parameter error");
				}
			}
		}
		// set array values, using the indexes computed in the attributes map

		if ("array".equals(valuetype)) {

			// Array elements are built from the ArrayIndex list, pairing index j with submitted
			// value j.
			StringList valueList = new StringList();
			List<ParameterWS.Variable.Value> valueElts = new ArrayList<ParameterWS.Variable.Value>();
			DataelementMap dataElements = data.getDataelements();
			// As in modify, "Value" takes precedence over "value" when both elements are present.
			Dataelement valuesList = dataElements.get("Value") != null ? (Dataelement) dataElements
					.get("Value")
					: (Dataelement) dataElements.get("value");
			if (valuesList != null && valuesList.getValue().size() > 0) {
				for (FieldValue fv : (List<FieldValue>) (List) valuesList.getValue()) {
					valueList.add(fv.getValue());
				}
			}
			// With no submitted values no elements are built, and addArrayValueElements is not
			// called.
			if ((valueList != null & !valueList.isEmpty())) {

				// get the list of indexes

				ArrayList<String> arrayIndexs = (ArrayList<String>) attributes
						.get("ArrayIndex");
				for (int j = 0; j < arrayIndexs.size(); j++) {

					String index = (String) arrayIndexs.get(j);
					ParameterWS.Variable.Value valueElt = new ParameterWS.Variable.Value();
					valueElt.setIndex(index);
					// valueList.get(j) needs at least as many submitted values as there are
					// indexes.
					String tempvalue = valueList.get(j);
					// Example: ArrayIndex 0, 1 with values "7" and "" for an integer parameter
					// gives "7", then getTypeDefaultValue("integer") for the empty second entry.
					if (tempvalue == null || "".equals(tempvalue)) {
						tempvalue = ParameterUtil.getTypeDefaultValue(paramType);
					}
					valueElt.setValue(tempvalue);
					valueElts.add(valueElt);

				}
			}
			if (valueElts != null && !valueElts.isEmpty()) {
				parameter.addArrayValueElements(valueElts);
			}
			
		} else if (value != null && !"array".equals(valuetype)) {
			// A plmobject value was already set from the connection above, so only other types
			// take the submitted value here.
			if (!paramType.equals("plmobject"))

				parameter.setValue(value);
		}

		// add parameter to parameters
		parameterData.addParameter(parameter);

		// update parameter object
		ParameterUtil.setParameterData(context, objectid, parameterData);

		// send cestamp and parameter id in the output dataelements
		DataelementMap map = data.getDataelements();
		// cestamp is read after the parameter set has been saved, so it reflects the addition.
		DomainObject newobj = new DomainObject();
		newobj.setId(objectid);
		String cestamp = newobj.getInfo(context, "cestamp");
		StringList lst = new StringList();
		lst.add(cestamp);
		map.put("cestamp", createDataElement(lst));

		StringList paramLst = new StringList();
		// The reply carries the generated UUID, which later modify and delete calls send as "id"
		// or "paramId".
		paramLst.add(paramId);
		map.put("Parameter Id", createDataElement(paramLst));
		group.setDataelements(map);

		return group;
	}

	/**
	 * Collects the parameter's fields and the object's cestamp into a map with the keys the client
	 * reads, and converts it with createDataElements.
	 */
	private static DataelementMap createReturnObject(Context ctx,
			String objectid, ParameterAdapter parameter) throws Exception {

		// The DomainObject is built from the id of the object that owns the parameter set, and is
		// used only to read cestamp.
		DomainObject obj = new DomainObject(objectid);
		Map map = new HashMap();

		// add CEStamp to map
		map.put("cestamp", getCEStamp(ctx, obj));

		// add name to map
		String name = parameter.getName();
		map.put("name", name);

		// add mode to map
		map.put("mode", parameter.getMode());

		// add choices to map
		map.put("choices", parameter.getChoices());

		// add description to map
		map.put("Description", parameter.getDescription());

		// add expression to map
		map.put("Expression", parameter.getExpression());

		// add parameter id
		map.put("id", parameter.getId());

		// The branch is chosen by subtype. For "array" the map gets arrayDiamention and the GET
		// form of the element list under "Value"; otherwise it gets the scalar value.
		if ("array".equals(parameter.getSubType())) {
			map.put("arrayDiamention", parameter.getArrayDim());
			List<ParameterWS.Variable.Value> valList=parameter.getArrayValueList("GET");
			map.put("Value",valList);
			
		}else{
			map.put("Value", parameter.getValue());
		}

		return createDataElements(map);
	}

	/**
	 * This method deletes parameters.
	 * 
	 * @param data
	 *            Input data received, with the comma separated parameter ids.
	 * @return The input data structure, with the updated cestamp.
	 * @throws Exception
	 */
	public static Datagroup delete(Context context, Datagroup data)
			throws FrameworkException, Exception {

		// The ids come as one comma-separated string, for example "a,b" deletes two parameters.
		// The ids are not trimmed.
		String[] params = ServiceSave.getUpdatedFieldValue(data, "paramId", true).split(
				",");
		String objectid = data.getObjectId();

		// Parameters
		ParameterDataAdapter parameterData = ParameterUtil.getParameterData(
				context, objectid);

		// Parameter
		for (String paramId : params) {
			// Ids that match no parameter are skipped without an error.
			ParameterAdapter parameter = parameterData
					.getParameterById(paramId);
			if (parameter != null) {
				// For plmobject parameters, rules naming the parameter are deleted first, then the
				// referenced simulation data is disconnected.
				if ("plmobject".equals(parameter.getType())) {
					SIMULATIONS sims = new SIMULATIONS(objectid);
					String paramName = parameter.getName();
					(new SimulationActivity(objectid)).deleteRulesWithParameter(context,
							paramName);
					// The stored value is cleared only when the disconnect succeeds.
					if (paramId != null && paramId.length() > 0) {
						boolean success = sims.disconnectReferencedObject(context,
								parameter.getValue());
						if (success) {
							parameter.setValue("");
						}
					}
				}

				// The parameter is removed from the set whether or not the disconnect succeeded.
				parameterData.removeParameter(parameter);

			}
		}

		// update parameter object
		ParameterUtil.setParameterData(context, objectid, parameterData);

		// send cestamp in the output dataelements
		DataelementMap map = data.getDataelements();
		DomainObject newobj = new DomainObject();
		newobj.setId(objectid);
		String cestamp = newobj.getInfo(context, "cestamp");
		StringList lst = new StringList();
		lst.add(cestamp);
		map.put("cestamp", createDataElement(lst));

		// The request datagroup itself is returned, with cestamp added to its data elements.
		return data;
	}

	/**
	 * Return the list of choices into the table.
	 * 
	 * @param parameter
	 *            The Parameter concerned.
	 * @return list of choices.
	 */
	public static Object getChoices(ParameterAdapter parameter) {
		// A null choice string gives an empty list.
		StringList choices = new StringList();
		String choicesStr = parameter.getChoices();
		if (choicesStr != null) {
			// Splitting on newlines reverses the join done by create and modify. An empty string
			// still gives one empty entry.
			String[] choicesArr = choicesStr.split("\n");
		    for (String str : choicesArr) {
				choices.add(str);
			}
		}
		return choices;
	}

	/**
	 * Return the parameter AppData indexes into the table.
	 * 
	 * @param parameter
	 *            The Parameter concerned.
	 * @return list of indexes.
	 */
	public static Object getAppDataIndexes(ParameterAdapter parameter) {

		return parameter.getAppDataIndexes();
	}

	/**
	 * Return the parameter AppData keys into the table.
	 * 
	 * @param parameter
	 *            The Parameter concerned.
	 * @return list of Keys.
	 */
	public static Object getAppDataKeys(ParameterAdapter parameter) {

		return parameter.getAppDataKeys();
	}

	/**
	 * Return the parameter AppData values into the table.
	 * 
	 * @param parameter
	 *            The Parameter concerned.
	 * @return list of values.
	 */
	public static Object getAppDataValues(ParameterAdapter parameter) {

		return parameter.getAppDataValues();
	}

	/**
	 * Reads the simulation's Definition XML and returns one map per DataFlow element, adding the
	 * object ids of both ends looked up through getIDMapOfInternalIds.
	 */
	public static MapList getParameterMapping(Context context,
			Map<String, String> params) throws Exception {

		String simulationOid = params.get("simulationId");
		String editAccess = params.get("mode");

		DomainObject simulationObj = new DomainObject();
		try {
			simulationObj.setId(simulationOid);
		} catch (FrameworkException fe) {
			try {
				throwErrorMessage(context, "err.api.invalidObject");
			} catch (FoundationUserException e) {
				e.printStackTrace();
			}
		}

		MapList mlMappings = new MapList();
		MapList children = new MapList();
		Simulation simulation = null;
		try {
			simulation = new Simulation(simulationOid);
		} catch (FrameworkException fe) {
			throwErrorMessage(context,
					"Error.ExecServices.IdNotValid");
		}

		// The Definition attribute holds the XML with the DataFlows element whose children
		// describe the mappings.
		Document doc = W3CUtil.loadXml(simulation
				.getAttributeDefinition(context));
		// The map goes from internal flow-item id to object id, so mappings can be shown with both
		// kinds of id.
		Map internalIdMap = getIDMapOfInternalIds(context, simulationOid);

		// Only the first DataFlows element found is read. Without one the result is empty.
		Element dataFlows = W3CUtil.findElement(doc, ".//DataFlows");
		if (dataFlows != null) {
			NodeList flowItems = dataFlows.getChildNodes();
			if (flowItems != null) {
				int size = flowItems.getLength();
				for (int i = 0; i < size; i++) {
					Map attrMap = new HashMap();
					Node child = flowItems.item(i);
					// Non-element children, such as whitespace text between elements, are skipped.
					if (child != null && child.getNodeType() == Node.ELEMENT_NODE) {
						Element flowItemEl = (Element) child;
						attrMap.put("fromParameterID", flowItemEl
								.getAttribute("fromParameterID"));
						attrMap.put("toParameterID", flowItemEl
								.getAttribute("toParameterID"));
						String idinternal = flowItemEl
								.getAttribute("fromFlowItemID");
						// An internal id missing from the map gives a null physical id, and the
						// entry is still added.
						String idphysical = (String) internalIdMap.get(idinternal);
						attrMap.put("fromFlowItemID", flowItemEl
								.getAttribute("fromFlowItemID"));
						attrMap.put("fromFlowItemIDphysicalId", idphysical);
						String idphysical2 = (String) internalIdMap.get(flowItemEl
								.getAttribute("toFlowItemID"));
						attrMap.put("toFlowItemID", flowItemEl
								.getAttribute("toFlowItemID"));
						attrMap.put("toFlowItemIDphysicalId", idphysical2);
						attrMap.put("fromSlice", flowItemEl
								.getAttribute("fromSlice"));
						attrMap.put("toSlice", flowItemEl
								.getAttribute("toSlice"));

						children.add(attrMap);
					}
				}
			}
		}
		mlMappings.add(children);

		// The list of mapping maps is returned directly.
		return children;
	}

	/**
	 * Builds a map from internal flow-item id to object id. It tries the simulation's ordered
	 * structure first, and falls back to parsing the Definition of the simulation and of its
	 * related objects.
	 */
	private static Map getIDMapOfInternalIds(Context context, String simulationID)
			throws Exception {
		HashMap idMap = new HashMap();
		Simulation simulation = new Simulation(simulationID);
		// Each structure row maps its workflowid to its id.
		MapList result = simulation.getOrderedStructure(context, true);
		if (result != null) {
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				Map item = (Map) iter.next();
				String internalId = (String) item
						.get("workflowid");
				String physicalId = (String) item.get("id");

				idMap.put(internalId, physicalId);
			}
			// When the structure gave at least one entry, the fallback is skipped.
			if (idMap.size() != 0) {
				return idMap;
			}
		}
		DomainObject parObj = new DomainObject();
		parObj.setId(simulationID);
		// The simulation maps its own internal id to the simulation id passed in.
		idMap.put(getInternalIdfromDef(context, parObj.getAttributeValue(
				context, "Definition"), parObj.getType(context)), simulationID);
		String slidesRel = SimulationUtil.getSchemaProperty(context,
				"relationship_SimulationActivity");
		StringList objectSelects = new StringList(1);
		String PARAMETER_DEFINITION = SimulationUtil.getAttributeSelect(context,
				"attribute_Definition");
		objectSelects.add("id");
		objectSelects.add("physicalid");
		objectSelects.add("name");
		objectSelects.add("type");
		objectSelects.add("from.id");
		objectSelects.add(PARAMETER_DEFINITION);
		// Related objects are fetched one level deep in both directions over the
		// SimulationActivity relationship, with their Definition attribute selected.
		MapList slidesList = parObj.getRelatedObjects(context, // matrix
				// context
				slidesRel,// relationship pattern
				"*", // object pattern
				objectSelects, // object selects
				null, // relationship selects
				true, // to direction
				true, // from direction
				(short) 1, // recursion level
				null, // object where clause
				null, 0, null, null, null);
		Iterator slidesIterator = slidesList.iterator();
		while (slidesIterator.hasNext()) {
			Map obj = (Map) slidesIterator.next();
			String physicalId = (String) obj
					.get("physicalid");
			String type = (String) obj.get("type");
			// Each related object's internal id, read from its Definition, maps to its physicalid
			// rather than its id.
			idMap.put(getInternalIdfromDef(context, (String) obj
					.get(PARAMETER_DEFINITION), type), physicalId);
		}
		return idMap;
	}

	/**
	 * Returns the internal id stored in a Definition XML, or null when the XML cannot be parsed or
	 * searched.
	 */
	private static String getInternalIdfromDef(Context context, String def,
			String type) {
		String sID = null;

		try {
			Document innerDoc = W3CUtil.loadXml(def);

			try {
				// Other types take the id of the first FlowItem element. The simulation type takes
				// the id of the root element.
				if (!type.equals(SimulationConstants.TYPE_SIMULATION)) {
					Element flow_Item_Element = W3CUtil.findElement(innerDoc,
							".//FlowItem");
					sID = flow_Item_Element
							.getAttribute("id");
					return sID;
				} else {
					Element cop_Simulation_Element = (Element) innerDoc
							.getDocumentElement();
					sID = cop_Simulation_Element
							.getAttribute("id");
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Parse and search failures are printed and leave sID null.
		return sID;
	}

	/**
	 * Adds one DataFlow element to the simulation's Definition and replies with the simulation's
	 * new cestamp.
	 */
	public static Datagroup addMapping(Context context, Datagroup data)
			throws Exception {
		Datagroup group = new Datagroup();

		DataelementMap map = new DataelementMap();

		String simulationOid = data.getObjectId();

		// Retrieve parameters

		String fromParameterID = ServiceSave.getUpdatedFieldValue(data, "fromParameterID",
				true);
		String toParameterID = ServiceSave.getUpdatedFieldValue(data, "toParameterID", true);
		String fromFlowItemID = ServiceSave.getUpdatedFieldValue(data, "fromFlowItemID",
				true);
		String toFlowItemID = ServiceSave.getUpdatedFieldValue(data, "toFlowItemID", true);
		String fromSlice = ServiceSave.getUpdatedFieldValue(data, "fromSlice", true);
		String toSlice = ServiceSave.getUpdatedFieldValue(data, "toSlice", true);

		boolean saveSuccess = saveMapping(context, simulationOid, fromParameterID,
				toParameterID, fromFlowItemID, toFlowItemID, fromSlice, toSlice);

		// When saveMapping reports success, the group carries only the new cestamp.
		if (saveSuccess) {

			DomainObject simObj = new DomainObject();
			simObj.setId(simulationOid);
			String cestamp = simObj.getInfo(context, "cestamp");
			map.put("cestamp", createDataElement(cestamp));
			simObj.clear();
			group.setDataelements(map);

		}
		return group;
	}

	/**
	 * Appends one DataFlow to the simulation's Definition XML and saves it. Flow items arrive as
	 * object ids and are stored as internal ids. No duplicate check is made, so adding the same
	 * mapping twice stores two elements.
	 */
	private static boolean saveMapping(Context context, String simulationOid,
			String fromParamID, String toParamID, String fromFlowItemID,
			String toFlowItemID, String fromSlice, String toSlice)
			throws Exception {
		SIMULATIONS simobject = new SIMULATIONS(simulationOid);
		Document simDoc = W3CUtil.loadXml(simobject
				.getAttributeValue(context, "Definition"));
		// When the Definition has no DataFlows element, one is created under the root element and
		// found again before use.
		Element dataFlowList = W3CUtil.findElement(simDoc, ".//DataFlows");
		if (dataFlowList == null) {
			Element DATA_FLOWS = (Element) simDoc.createElement("DataFlows");
			simDoc.getDocumentElement().appendChild(DATA_FLOWS);
			dataFlowList = W3CUtil.findElement(simDoc, ".//DataFlows");
		}
		Element dataFlow = simDoc.createElement("DataFlow");
		dataFlow.setAttribute("fromParameterID", fromParamID);
		dataFlow.setAttribute("toParameterID", toParamID);

		// Each flow item's internal id is read from its own Definition attribute through
		// getInternalIdfromDef.
		DomainObject fromFlowObject = new DomainObject(fromFlowItemID);
		String internalIDFrom = getInternalIdfromDef(context, fromFlowObject
				.getAttributeValue(context, "Definition"), fromFlowObject
				.getType(context));
		DomainObject toFlowObject = new DomainObject(toFlowItemID);

		String internalIDTo = getInternalIdfromDef(context, toFlowObject
				.getAttributeValue(context, "Definition"), toFlowObject
				.getType(context));

		// The internal ids are stored, which is the form getParameterMapping and deleteMapping
		// compare against.
		dataFlow.setAttribute("fromFlowItemID", internalIDFrom);
		dataFlow.setAttribute("toFlowItemID", internalIDTo);

		// Slices are optional and are stored only when sent.
		if (fromSlice != null) {
			dataFlow.setAttribute("fromSlice", fromSlice);
		}

		if (toSlice != null) {
			dataFlow.setAttribute("toSlice", toSlice);
		}
		// The whole document is written back to the Definition attribute.
		dataFlowList.appendChild(dataFlow);
		W3CUtil.saveXMLIntoAttribute(context, simobject, "Definition", simDoc);

		return true;
	}

	/**
	 * Returns true when the source parameter's mode is Output or both and the target's is Input or
	 * both, compared case-insensitively. For example Output to Both passes, while Input to Input
	 * fails.
	 */
	private static boolean validateInputOutputParam(Context context,
			String fromParameterId, String toParameterId,
			String fromSimulationOID, String toSimulationOID)
			throws FrameworkException, IOException {
		boolean validationResult = false;

		ParameterDataAdapter fromParameterData = null;
		ParameterDataAdapter toParameterData = null;
		try {
			fromParameterData = ParameterUtil.getParameterData(context,
					fromSimulationOID);
			ParameterAdapter fromParameter = (ParameterAdapter) fromParameterData
					.getParameterById(fromParameterId);
			String fromMode = fromParameter.getMode();

			toParameterData = ParameterUtil.getParameterData(context,
					toSimulationOID);
			ParameterAdapter toParameter = (ParameterAdapter) toParameterData
					.getParameterById(toParameterId);
			String toMode = toParameter.getMode();
			if (("Output".equalsIgnoreCase(fromMode) || fromMode
					.equalsIgnoreCase("both"))
					&& ("Input".equalsIgnoreCase(toMode) || toMode
							.equalsIgnoreCase("both"))) {
				validationResult = true;
			}

		} catch (JDOMException e) {
			// A JDOMException is printed, and the method then returns false.
			e.printStackTrace();
		}

		return validationResult;
	}

	private static String findParent(Context context, String toAct1,
			String fromAct1) throws FrameworkException {
		SimulationActivity toActivity = new SimulationActivity(toAct1);
		SimulationActivity fromActivity = new SimulationActivity(fromAct1);
		StringList SELECTS = new StringList();
		SELECTS.add("id");
		SELECTS.add("physicalid");
		SELECTS.add("name");

		// When both activities report the same parent simulation, that parent id is returned at
		// once.
		String tophysid = fromActivity.getParentSimulationOid(context);
		String fromphysid = toActivity.getParentSimulationOid(context);
		if (tophysid.equals(fromphysid))
			return fromphysid;

		String toplmid = new SIMULATIONS(tophysid).getInfo(context,
				"physicalid");
		if (toplmid.equals(toActivity) || toplmid.equals(fromActivity))
			return toplmid;
		else {
			String fromplmid = new SIMULATIONS(fromphysid).getInfo(context,
					"physicalid");
			if (fromplmid.equals(toActivity) || fromplmid.equals(fromActivity))
				return fromplmid;
			else {
				// In the last case toplmid is returned only when toAct1 equals it; otherwise the
				// result is null.
				if (toAct1.equals(toplmid))
					return toplmid;
				else
					return null;
			}
		}

	}

	public static Datagroup modifyMapping(Context context, Datagroup data) {

		return null;
	}

	/**
	 * Removes the first DataFlow whose four ids match the request, saves the Definition and
	 * returns cestamp. It returns null when no element matches. Slices are not part of the match.
	 */
	public static Datagroup deleteMapping(Context context, Datagroup data)
			throws Exception {

		String simulationOid = data.getObjectId();
		String fromParamID = ServiceSave.getUpdatedFieldValue(data, "fromParameterID",
				true);
		String toParamID = ServiceSave.getUpdatedFieldValue(data, "toParameterID", true);
		String fromFlowItemID = ServiceSave.getUpdatedFieldValue(data, "fromFlowItemID",
				true);
		String toFlowItemID = ServiceSave.getUpdatedFieldValue(data, "toFlowItemID", true);

		// A flow item id is converted to its internal id only when an object with that id exists.
		// Otherwise the value is compared as sent.
		DomainObject simObj1 = DomainObject.newInstance(context, fromFlowItemID);
		if (simObj1.exists(context)) {
			simObj1.open(context);
			fromFlowItemID = getInternalIdfromDef(context, simObj1
					.getAttributeValue(context, "Definition"), simObj1
					.getType(context));
		}
		DomainObject simObj2 = DomainObject.newInstance(context, toFlowItemID);
		if (simObj2.exists(context)) {
			simObj2.open(context);
			toFlowItemID = getInternalIdfromDef(context, simObj2
					.getAttributeValue(context, "Definition"), simObj2
					.getType(context));
		}

		// This Definition is parsed with XmlTableUtil rather than W3CUtil.loadXml, and it is saved
		// back with W3CUtil.
		SIMULATIONS simobject = new SIMULATIONS(simulationOid);
		Document simDoc = XmlTableUtil.parseattributeXML(simobject
				.getAttributeDefinition(context));
		Element dataFlowList = W3CUtil.findElement(simDoc, ".//DataFlows");
		NodeList dataFlowsNodes = dataFlowList.getChildNodes();
		String fromParameterIDXml = "";
		String toParameterIDXml = "";
		String fromFlowItemIDXml = "";
		String toFlowItemIDXml = "";
		// Each DataFlow child element is checked in document order.
		for (int index = 0; index < dataFlowsNodes.getLength(); index++) {

			Node node = dataFlowsNodes.item(index);
			if (node != null && node instanceof Element) {

				Element dataFlowNode = (Element) dataFlowsNodes.item(index);
				fromParameterIDXml = dataFlowNode.getAttribute("fromParameterID");
				toParameterIDXml = dataFlowNode.getAttribute("toParameterID");
				fromFlowItemIDXml = dataFlowNode.getAttribute("fromFlowItemID");
				toFlowItemIDXml = dataFlowNode.getAttribute("toFlowItemID");

				// All four ids must be equal to remove an element. Fewer matching ids leave it in
				// place.
				if (fromParamID.equals(fromParameterIDXml)
						&& toParamID.equals(toParameterIDXml)
						&& fromFlowItemID.equals(fromFlowItemIDXml)
						&& toFlowItemID.equals(toFlowItemIDXml)) {

					// The method returns right after removeChild, so the shrinking node list is
					// not read again and at most one element is removed per call.
					dataFlowNode.getParentNode().removeChild(dataFlowNode);
					W3CUtil.saveXMLIntoAttribute(context, simobject,
							"Definition", simDoc);
					Datagroup group = new Datagroup();
					DataelementMap dataele = new DataelementMap();
					DomainObject simObj = new DomainObject();
					simObj.setId(simulationOid);

					String cestamp = simObj.getInfo(context, "cestamp");
					dataele.put("cestamp", createDataElement(cestamp));
					simObj.clear();
					group.setDataelements(dataele);

					return group;
				}
			}
		}

		return null;
	}

}
