package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.common.util.ParameterDataAdapter;
import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.eMatrixDateFormat;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.JDOMException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;
import matrix.util.StringResource;

import org.w3c.dom.Node;

/**
 * class to handle Simulation parameters.
 *
 */
public final class ParameterUtil {

  static final String SEP = ";;;;;;";
  /**
   * Defines if target of mapping is parent or child of given object,
   * SIBLINGS means related in same Process
   * */
  enum ToMappedObjectRelation {
    CHILD,
    PARENT,
    SIBLINGS
  }

  /**
   * Attribute parameter.
   */
  static final String ATTRIBUTE_PARAMETERS =
      SimulationUtil.getSchemaProperty("attribute_Parameters");

  /**
   * private because utility class.
   */
  private ParameterUtil() {
  }

  /**
   * Returns the string value of a parameter. If parameter has an expression, it
   * is resolved first.
   *
   * @param context
   *            Matrix Context
   * @param objectID
   *            object id
   * @param parameterName
   *            parameter title
   * @return string value of parameter
   * @throws Exception
   *             on error
   */
  public static String getParameterValue(final Context context, final String objectID,
                                         final String parameterName) throws Exception {
    return getParameterValue(context, objectID, parameterName, null);
  }

  /**
   * Returns the string value of a parameter. If parameter has an expression, it
   * is resolved first.
   *
   * @param context
   *            Matrix Context
   * @param objectID
   *            object id
   * @param parameterName
   *            parameter title
   * @param stack
   *            Stack of parameters (to detect circular references)
   * @return string value of parameter
   * @throws Exception
   *             on error
   */
  public static String getParameterValue(final Context context, final String objectID,
                                         final String parameterName, Stack stack)
          throws Exception {
    String error;
    // The key pairs object and parameter, so the same parameter name on two objects is not a
    // cycle; only a repeat of the exact pair already on the stack throws the circular-reference
    // error.
    String key = objectID + "|" + parameterName;
    if (stack == null) {
      stack = new Stack();
    } else {
      if (stack.contains(key)) {
        error = SimulationUtil.getI18NString(
                context, "Error.Expression.CircularParameterReference");
        throw new IllegalArgumentException(error);
      }
    }
    String value = null;
    try {
      ParameterDataAdapter pda = getParameterData(context, objectID);
      ParameterAdapter parameter = pda.getParameterByName(parameterName);
      if (parameter == null) {
        value = null;
      } else {
        value = adjustValueForExpression(context, objectID, parameter);
        // A parameter that exists but has no value becomes "" so that it is told apart from a
        // missing parameter, which is null and throws.
        if (value == null) {
          value = "";
        }
      }
    } catch (Exception e) {
      value = null;
    }
    if (value == null) {
      error = SimulationUtil.getI18NString(context,
          "Error.Expression.InvalidParameter");
      throw new IllegalArgumentException(error);
    }
    // The key stays on the stack only while this parameter's own value is evaluated, so nested
    // references see it and report a cycle, and sibling references evaluated later do not.
    stack.push(key);
    String eval = ExpressionUtil.evaluate(context, objectID, value, stack);
    stack.pop();
    return eval;
  }

  private static String getParameterValue(Context context, ParameterAdapter parameter) {
    if (parameter == null) {
      return null;
    }
    // Date parameters are returned in the server date format, not in their stored form, so
    // expressions see one consistent date text.
    if (parameter.isDateParameter()) {
      Date value = parameter.getValueAsDate();
      if (value == null) {
        return null;
      }
      return DateUtil.formatServerDate(context, value);
    }
    return parameter.getValue();
  }

  /**
   * Returns the default string value used for the parameter type
   *
   * @param parameterType
   *            parameter type (string, real, boolean, integer)
   * @return default string value
   */
  public static String getTypeDefaultValue(final String parameterType) {
    // Unknown types, including timestamp and plmobject, get "" as default.
    String typeVal = "";
    if ("string".equalsIgnoreCase(parameterType)) {
      // The string default is a single blank, not "", so that callers checking for an empty value
      // still treat the default as set.
      typeVal = " ";
    } else if ("integer".equalsIgnoreCase(parameterType)) {
      typeVal = "0";
    } else if ("real".equalsIgnoreCase(parameterType)) {
      typeVal = "0.0";
    } else if ("boolean".equalsIgnoreCase(parameterType)) {
      typeVal = "false";
    }

    return typeVal;
  }

  /**
   * Returns UUID of inputParameter objects (pda).
   *
   * @param context
   *            Matrix Context
   * @param pdaIds
   *            StringList of objectIds
   * @return ArrayList of String.
   * @throws Exception
   *             on error
   */
  public static ArrayList<String> getObjectParameterUUIDs(final Context context,
                                                          final StringList pdaIds) throws Exception {
    ArrayList<String> parameterIds = new ArrayList<String>();
    if (!pdaIds.isEmpty()) {

      for (int i = 0; i < pdaIds.size(); i++) {

        Document xmlDoc = XmlTableUtil.getDocument(context, (String) pdaIds.get(i),
            "attribute_Parameters");
        if (xmlDoc != null) {
          Element tParam = XmlTableUtil.getTable(xmlDoc, "ParameterList");
          if (tParam != null) {
            for (Iterator it = XmlTableUtil.getTableObjectList(tParam).iterator(); it.hasNext();) {
              Map row = (Map) it.next();

              if ("plmobject".equals((String) row.get("type"))) {
                parameterIds.add((String) row.get("Value"));
              }
            }
          }
        }
      }
    }

    return parameterIds;
  }

  /**
   * Returns int[] of parameter of array diments .
   *
   * @param parameterTitle
   *            parameter title
   * @param sizeOfArrayElements
   *            size Of Arrays
   * @return int[]
   */
  public static int[] getIntSizeOfArray(final String parameterTitle,
                                        final String[] sizeOfArrayElements) {
    int[] intSizeOfArray = new int[sizeOfArrayElements.length];

    for (int i = 0; i < sizeOfArrayElements.length; i++) {
      // Any unparsable size, such as "", "x" or a value beyond int range, makes the whole call
      // fail with the parameter title in the message.
      try {
        int tmp = Integer.parseInt(sizeOfArrayElements[i]);
        // An int can never exceed Integer.MAX_VALUE, so this check never fires; overflow is caught
        // instead by parseInt throwing NumberFormatException.
        if (tmp > Integer.MAX_VALUE) {
          throw new Exception("Bad Value");
        }
        intSizeOfArray[i] = tmp;
      } catch (Exception e) {
        String errorMsg =
            StringUtil.concat("Error.Parameter.InvalidSizeOfArray", SEP, parameterTitle);
        throw new IllegalArgumentException(errorMsg);
      }
    }
    return intSizeOfArray;
  }

  /**
   * Returns int[] of parameter of array diments .
   *
   * @param strIndex
   *            string value of index
   * @return int[]
   */

  public static int[] indexToIntArr(final String strIndex) {
    // "[2,3]" becomes "2,3" and then {2, 3}; "[4]" becomes {4}. Brackets are stripped everywhere,
    // so "[2],[3]" also gives {2, 3}.
    String index = strIndex.replaceAll("\\[", "").replaceAll("\\]", "");
    String[] arrOfStrIndex = new String[1];
    if (index.indexOf(",") != -1) {
      arrOfStrIndex = index.split(",");
    } else {
      arrOfStrIndex[0] = index;
    }

    int[] intSizeOfIndex = new int[arrOfStrIndex.length];

    for (int i = 0; i < intSizeOfIndex.length; i++) {
      try {
        int tmp = Integer.parseInt(arrOfStrIndex[i]);
        if (tmp > Integer.MAX_VALUE) {
          throw new Exception("Bad Value");
        }
        intSizeOfIndex[i] = tmp;
      } catch (Exception e) {
        // invalid index parts stay 0
      }
    }
    return intSizeOfIndex;
  }

  /**
   * Precondition: arr has at least one element; an empty array makes copyOfRange throw because 1
   * is past the end.
   */
  private static int[] tail(final int[] arr) {
    return Arrays.copyOfRange(arr, 1, arr.length);
  }

  private static ArrayList fillWithIndexes(final ArrayList listIndex, final String startIndex,
                                           final int... a) {
    // Recursion walks dimensions in order, last dimension fastest. For sizes {2, 3} it appends
    // "[0,0]", "[0,1]", "[0,2]", "[1,0]", "[1,1]", "[1,2]". A zero size adds nothing for that
    // branch, and an empty varargs array throws on a[0].
    for (int i = 0; i < a[0]; i++) {
      if (a.length == 1) {
        // startIndex always begins with a leading comma built up by the recursion, and
        // substring(1) drops it, so ",1,2" becomes "1,2".
        String currentIndex = (startIndex + "," + i).substring(1);
        listIndex.add("[" + currentIndex + "]");

      } else {
        fillWithIndexes(listIndex, startIndex + "," + i, tail(a));
      }

    }

    return listIndex;
  }

  /**
   * Checks that the parameter title contains no invalid characters.
   *
   * @param context
   *            Matrix Contect
   * @param parameterTitle
   *            parameter title to check
   * @throws IllegalArgumentException
   *             on error
   */
  protected static void checkBadChars(final Context context, final String parameterTitle)
      throws IllegalArgumentException {
    // A blank title is rejected before the length, number and character checks, all of which would
    // otherwise accept or misreport it.
    if ((parameterTitle == null) || (parameterTitle.trim().length() == 0)) {
      throw new IllegalArgumentException("Error.Parameter.MissingRequiredAttribute");
    }

    /*
     * disallow titles over 127 characters.
     */
    if (parameterTitle.length() > 127) {
      String errorMsg = StringUtil.concat("Error.Parameter.TitleTooLong", SEP, parameterTitle);
      throw new IllegalArgumentException(errorMsg);
    }

    /*
     * disallow titles that are numbers.
     */
    boolean isNum = false;
    // Titles that parse as numbers, such as "12", "1.5" or "1e3", are rejected, presumably so an
    // expression cannot mistake a parameter name for a literal; Double.parseDouble also accepts
    // "NaN" and "Infinity".
    try {
      Integer.parseInt(parameterTitle);
      isNum = true;
    } catch (Exception e) {
      try {
        Double.parseDouble(parameterTitle);
        isNum = true;
      } catch (Exception ee) {
        // ignore -- isNum is already false
      }
    }
    if (isNum) {
      String errorMsg = StringUtil.concat("Error.Parameter.TitleIsNum", SEP, parameterTitle);
      throw new IllegalArgumentException(errorMsg);
    }

    String badChars = SimulationUtil.getProperty(context, "emxFramework.Javascript.NameBadChars");
    // The double-backslash is needed to generate a single backslash.
    // (Necessary for string processing in subsequent lines.)
    badChars = badChars.replace("\\\\", "xx");
    badChars = badChars.replace("\\", "");
    badChars = badChars.replace("xx", "\\\\");
    // The equals sign, dot and single quote are always forbidden in addition to the configured
    // characters.
    badChars = badChars + " = . '";
    // Commas are turned into '*' in the list, so a configured comma tests for '*' instead of ','.
    badChars = badChars.replace(',', '*'); // Replace any "," in the list
    // with a "*" char.
    String[] arr = badChars.split(" ");

    boolean ok = true;
    // The single quote is checked separately as well as through the appended list.
    if (parameterTitle.indexOf('\'') >= 0) {
      ok = false;
    }
    for (int i = 0; ok && (i < arr.length); i++) {
      // Only the first character of each space-separated token is tested; an empty token from two
      // adjacent spaces would make charAt(0) throw.
      if (parameterTitle.indexOf(arr[i].charAt(0)) >= 0) {
        ok = false;
      }
    }
    if (!ok) {
      // Backslashes in the title are doubled only in the error text; the stored title is not
      // altered.
      String title = parameterTitle.replace("\\", "\\\\"); // Escape any backslashes to make it
      // more readable in the error
      // message.
      String errorMsg =
          StringUtil.concat("Error.Parameter.BadChars", SEP, title, SEP, badChars);
      throw new IllegalArgumentException(errorMsg);
    }
  }

  /**
   * Checks the values of the parameter fields and throws an exception if any of the values are not
   * valid.
   *
   * @param context
   *            Matrix Context
   * @param parameterData
   *            parameter data
   * @param simObjOrWfObjectId
   *            objectId (simulation or workflow)
   * @throws IllegalArgumentException
   *             on error
   * @throws Exception
   *             on error
   */
  public static void checkParameterAttributes(final Context context, final Map parameterData,
                                              final String simObjOrWfObjectId)
          throws IllegalArgumentException, Exception {
    checkParameterAttributes(context, parameterData, simObjOrWfObjectId, false);
  }

  /**
   * Checks the values of the parameter fields and throws an exception if any of the values are not
   * valid.
   *
   * @param context
   *            Matrix Context
   * @param parameterData
   *            parameter data
   * @param simObjOrWfObjectId
   *            objectId (simulation or workflow)
   * @param isSimAttr
   *            flag to indicate if parameter is attribute
   * @throws IllegalArgumentException
   *             on error
   * @throws Exception
   *             on error
   */
  public static void checkParameterAttributes(final Context context, final Map parameterData,
                                              final String simObjOrWfObjectId,
                                              final boolean isSimAttr)
          throws IllegalArgumentException, Exception {

    String title = "";
    String type = "";
    String subType = "";
    String value = "";
    String expression = "";
    String choices = "";
    String mode = "";
    String valuetype = "";
    String dimension = "";
    String sizeOfArray = "";
    String trans = "";
    /*
     * Check the title and value.
     */
    boolean isJPO = false;

    // The map layout tells the caller apart: "Name" present means the UI form with its key
    // spelling, otherwise the JPO spelling with lowercase "name", "Value", "Limit" and "arraydim"
    // is read.
    title = (String) parameterData.get("Name");
    if (title != null) { // normal
      isJPO = false;
      type = (String) parameterData.get("Type");
      // In the UI form any subtype other than "multiline" is dropped, so only that subtype can
      // reach the range check.
      subType = "multiline".equals((String) parameterData.get("Subtype")) ? "multiline" : "";
      value = (String) parameterData.get("value");
      expression = (String) parameterData.get("Expression");
      choices = (String) parameterData.get("choices");
      mode = (String) parameterData.get("FileMode");
      valuetype = (String) parameterData.get("ValueType");
      dimension = (String) parameterData.get("Dimension");
      sizeOfArray = (String) parameterData.get("SizeOfArray");
      trans = (String) parameterData.get("Transient");

    } else { // JPO
      isJPO = true;
      title = (String) parameterData.get("name");
      type = (String) parameterData.get("type");
      subType = (String) parameterData.get("subtype");
      value = (String) parameterData.get("Value");
      expression = (String) parameterData.get("Expression");
      choices = (String) parameterData.get("Limit");
      mode = (String) parameterData.get("mode");
      valuetype = (String) parameterData.get("valuetype");
      dimension = (String) parameterData.get("Dimension");
      sizeOfArray = (String) parameterData.get("arraydim");
      // JPO array sizes arrive as "[2,3]" and are rewritten to the UI form "2X3" so the array
      // check below handles both sources the same way.
      if (sizeOfArray != null && !"".equals(sizeOfArray)) {
        sizeOfArray =
                sizeOfArray.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(",", "X");
      }
      trans = (String) parameterData.get("transient");
    }

    // Missing or empty fields fall back to string type, single valuetype, mode none, transient
    // false and no subtype before they are checked against the allowed ranges.
    String defaultType;
    if (type != null && !("".equals(type))) {
      defaultType = type;
    } else {
      defaultType = "string";
    }

    String defaultValuetype;
    if (valuetype != null && !("".equals(valuetype))) {
      defaultValuetype = valuetype;
    } else {
      defaultValuetype = "single";
    }
    String defaultMode;
    if (mode != null && !("".equals(mode))) {
      defaultMode = mode;
    } else {
      defaultMode = "none";
    }
    String defaultTransType;
    if (trans != null && !("".equals(trans))) {
      defaultTransType = trans;
    } else {
      defaultTransType = "false";
    }

    String defaultSubType;
    if (subType != null && !("".equals(subType))) {
      defaultSubType = subType;
    } else {
      defaultSubType = "";
    }
    ArrayList<String> listOfArrayIndexes = new ArrayList<String>();
    /* Code for array dimension */
    if ("array".equalsIgnoreCase(defaultValuetype)) {
      // Only an empty size is rejected here; a null size passes this check and then fails on split
      // with a NullPointerException.
      if (sizeOfArray != null && sizeOfArray.length() == 0) {
        String errorMsg = StringUtil.concat("Error.Parameter.InvalidDimentionSizeOfArray", SEP,
            title);
        throw new IllegalArgumentException(errorMsg);
      }

      String[] sizeOfArrayElements = sizeOfArray.split("X");
      // The size is written back in bracket form, so "2X3" is stored as "[2,3]" in parameterData.
      parameterData.put("SizeOfArray", "[" + sizeOfArray.replaceAll("X", ",") + "]");

      int[] intSizeOfArray = getIntSizeOfArray(title, sizeOfArrayElements);

      // Dimension must match the number of sizes: Dimension "2" with size "2X3" passes, "3" fails.
      // A non-numeric Dimension throws NumberFormatException.
      if (dimension != null && (Integer.valueOf(dimension) != intSizeOfArray.length)) {
        String errorMsg = StringUtil.concat("Error.Parameter.InvalidDimentionSizeOfArray", SEP,
            title);
        throw new IllegalArgumentException(errorMsg);
      }

      // Only UI input gets the generated index list, such as "[0,0]" to "[1,2]" for 2X3, and a
      // per-type default value for every element; JPO input supplies its values in hmParamValues.
      if (!isJPO) {
        listOfArrayIndexes = fillWithIndexes(listOfArrayIndexes, "", intSizeOfArray);
        parameterData.put("ArrayIndex", listOfArrayIndexes);
        String defaultValue = ParameterUtil.getTypeDefaultValue(defaultType);
        parameterData.put("DefaultValue", defaultValue);
      }
    }

    // Titles are checked only after array handling, so a bad array size is reported first even
    // when the title is also invalid.
    checkBadChars(context, title);

    StringList rList;

    // Single and array parameters use different allowed type lists, so a type may be valid for one
    // valuetype and not the other.
    if ("single".equalsIgnoreCase(defaultValuetype)) {
      rList = SimulationUtil.getRangeList(context, "ParameterType");
    } else {
      rList = SimulationUtil.getRangeList(context, "ArrayParameterType");
    }

    if (!rList.contains(defaultType)) {
      String errorMsg = StringUtil.concat("Error.Parameter.BadType", SEP, title);
      throw new IllegalArgumentException(errorMsg);
    }

    rList = SimulationUtil.getRangeList(context, "ParameterSubtype");

    // "" is added so that no subtype is always accepted, whatever the configured list holds.
    rList.addElement("");
    if (!rList.contains(defaultSubType)) {
      String errorMsg = StringUtil.concat("Error.Parameter.BadType", SEP, title);
      throw new IllegalArgumentException(errorMsg);
    }

    // The multiline subtype is only allowed with the string type.
    if (!("string".equals(defaultType)) && "multiline".equals(defaultSubType)) {
      String errorMsg = StringUtil.concat("Error.Parameter.BadType", SEP, title);
      throw new IllegalArgumentException(errorMsg);
    }
    rList = SimulationUtil.getRangeList(context, "ParameterMode");

    if (!rList.contains(defaultMode)) {
      String errorMsg = StringUtil.concat("Error.Parameter.BadMode", SEP, title);
      throw new IllegalArgumentException(errorMsg);
    }

    rList = SimulationUtil.getRangeList(context, "ParameterValuetype");

    if (!rList.contains(defaultValuetype)) {
      String errorMsg = StringUtil.concat("Error.Parameter.BadValuetype", SEP, title);
      throw new IllegalArgumentException(errorMsg);
    }

    rList = SimulationUtil.getRangeList(context, "ParameterTransient");
    if (!rList.contains(defaultTransType)) {
      String errorMsg = StringUtil.concat("Error.Parameter.BadTransient", SEP, title);
      throw new IllegalArgumentException(errorMsg);
    }

    // PLM object parameters cannot carry an expression.
    if ("plmobject".equalsIgnoreCase(defaultType)) {
      if (expression != null && expression.length() > 0) {
        String errorMsg = StringUtil.concat("Error.Expression.NoExpression", SEP, title);
        throw new IllegalArgumentException(errorMsg);
      }
    }
    if (expression != null && !"".equalsIgnoreCase(expression)) {
      // An expression that is a read-only macro cannot feed a parameter whose mode writes a value
      // out, so output and both are refused for it.
      if (ExpressionUtil.validateReadOnlyMacroForImport(context, expression)) {
        if ("output".equalsIgnoreCase(mode) || "both".equalsIgnoreCase(mode)) {
          String errorStr =
              SimulationUtil.getI18NString(context, "Error.Expression.InvalidMode");
          throw new IllegalArgumentException(StringResource.format(errorStr, "P1", title));
        }
      }
        String val = " ";
        // A trial assignment of a single blank checks that the expression names something
        // assignable for this type; the last argument false is passed through unchanged.
        boolean status =
                ExpressionUtil.assignValue(context, simObjOrWfObjectId, expression, val, false,
                        defaultType);
        if (!status) {
          String errorMsg = StringUtil.concat("Error.Expression.InvalidAttribute", SEP, title);
          throw new IllegalArgumentException(errorMsg);
        }
    }
    // Choices take precedence: when choices are present, the value is only checked for membership
    // and is never type-normalised by validateValue.
    if ((choices != null) && (choices.length() > 0)) {
      // Only string, real and integer parameters may have choices.
      if ((!defaultType.equals("string")) && (!defaultType.equals("real"))
          && (!defaultType.equals("integer"))) {
        String errorMsg = StringUtil.concat("Error.Parameter.ChoicesNotSupported", SEP, title);
        throw new IllegalArgumentException(errorMsg);
      }

      // Choices are one per line and trimmed; "1\n2\n2" fails as a duplicate.
      String[] choicesArray = choices.split("\n");
      StringList choicesList = new StringList(choicesArray.length);
      for (int j = 0; j < choicesArray.length; j++) {
        String c = choicesArray[j].trim();

        if (defaultType.equals("integer")) {
          try {
            Integer.parseInt(c);
          } catch (Exception e) {
            String errorMsg =
                StringUtil.concat("Error.Parameter.ChoicesNotInteger", SEP, title);
            throw new IllegalArgumentException(errorMsg);
          }
        } else if (defaultType.equals("real")) {
          try {
            Double.parseDouble(c);
          } catch (Exception e) {
            String errorMsg = StringUtil.concat("Error.Parameter.ChoicesNotReal", SEP, title);
            throw new IllegalArgumentException(errorMsg);
          }
          // Real choices are also compared numerically, so "1.0" and "1" count as duplicates;
          // compareReals is called before c is added, so c is only compared with earlier entries.
          if (compareReals(choicesList, c)) {
            String errorMsg =
                StringUtil.concat("Error.Parameter.DuplicateChoices", SEP, title);
            throw new IllegalArgumentException(errorMsg);
          }
        }
        if (choicesList.contains(c)) {
          String errorMsg =
              StringUtil.concat("Error.Parameter.DuplicateChoices", SEP, title);
          throw new IllegalArgumentException(errorMsg);
        }
        choicesList.add(c);
      }

      // A value outside the choices is only an error when it is non-empty, so an empty default is
      // allowed with any choice list. Real values match within 1e-10, so "2" matches the choice
      // "2.0"; other types need an exact string match against the trimmed choices.
      if (defaultType.equals("real")) {
        if (!compareReals(choicesList, value)) {
          if ((value != null) && (value.length() > 0)) {
            String errorMsg =
                StringUtil.concat("Error.Parameter.InvalidDefaultForChoice", SEP, title);
            throw new IllegalArgumentException(errorMsg);
          }
        }
      } else {
        if (!choicesList.contains(value)) {
          if ((value != null) && (value.length() > 0)) {
            String errorMsg =
                StringUtil.concat("Error.Parameter.InvalidDefaultForChoice", SEP, title);
            throw new IllegalArgumentException(errorMsg);
          }
        }
      }
    } else if ((expression != null && expression.length() > 0)) {
      parameterData.put("Expression", expression);
    } else if ((value != null) && (value.length() > 0)) {
      // validateValue may reformat the value, for timestamps into the template form, and the
      // result replaces the stored value.
      value = validateValue(context, defaultType, value, title);
      parameterData.put("value", value);
    } else if ("array".equalsIgnoreCase(defaultValuetype) && isJPO == true) {
      HashMap<String, String> hmParamValues = (HashMap<String, String>) parameterData
          .get("hmParamValues");

      for (String arrayCode : hmParamValues.values()) {
        validateValue(context, defaultType, arrayCode, title);
      }

    }

  }

  /**
   * Checks the value of given type.
   *
   * @param context
   *            Matrix Context
   * @param type
   *            type of value (string, integer, real, boolean, timestamp
   * @param value
   *            to be validated
   * @param title
   *            used for error messages
   * @return validated value
   * @throws IllegalArgumentException
   *             on error
   * @throws Exception
   *             on error
   */
  public static String validateValue(final Context context, final String type, final String value,
                                     final String title)
          throws IllegalArgumentException, Exception {
    return validateValue(context, type, value, title, false);
  }

  /**
   * Checks the value of given type.
   *
   * @param context
   *            Matrix Context
   * @param type
   *            type of value (string, integer, real, boolean, timestamp
   * @param value
   *            to be validated
   * @param title
   *            used for error messages
   * @param isSimAttr
   *            true if for Simulation Attributes
   * @return validated value
   * @throws IllegalArgumentException
   *             on error
   * @throws Exception
   *             on error
   */
  public static String validateValue(final Context context, final String type, final String value,
                                     final String title, final boolean isSimAttr)
          throws IllegalArgumentException, Exception {
    return validateValue(context, type, value, title, isSimAttr, false);
  }

  /**
   * Checks the value of given type.
   *
   * @param context
   *            Matrix Context
   * @param type
   *            type of value (string, integer, real, boolean, timestamp
   * @param value
   *            to be validated
   * @param title
   *            used for error messages
   * @param isSimAttr
   *            true if for Simulation Attributes
   * @param isChoice
   *            true if value is a Choice
   * @return validated value
   * @throws IllegalArgumentException
   *             on error
   * @throws Exception
   *             on error
   */
  public static String validateValue(final Context context, final String type, final String value,
                                     final String title, final boolean isSimAttr,
                                     final boolean isChoice)
          throws IllegalArgumentException, Exception {
    String newValue = value;
    if ("integer".equals(type)) {
      try {
        // exponent notation is accepted when it denotes a whole number
        String intValue = value;
        if (value.contains("e")) {
          double d = Double.valueOf(value);
          if ((d % 1) == 0) {
            // A whole double beyond int range is clamped by the cast, for example "1e10" becomes
            // 2147483647, so such values pass instead of failing.
            int b = (int) d;
            intValue = b + "";
          }
        }
        int tmp = Integer.parseInt(intValue);
        if (tmp > Integer.MAX_VALUE) {
          throw new Exception("Bad Value");
        }
      } catch (Exception e) {
        // The error text carries the int range, -2147483648 to 2147483647, as its arguments.
        String max = Integer.toString(Integer.MAX_VALUE);
        String min = Integer.toString(Integer.MIN_VALUE);
        String errorMsg;
        if (isSimAttr) {
          if (isChoice) {
            errorMsg = StringUtil.concat("Error.SimAttr.ChoicesNotInteger", SEP, title,
                SEP, min, SEP, max);
          } else {
            errorMsg = StringUtil.concat("Error.Attr.InvalidIntegerValue", SEP, title,
                SEP, min, SEP, max);
          }
        } else {
          errorMsg = StringUtil.concat("Error.Parameter.InvalidIntegerValue", SEP, title,
              SEP, min, SEP, max);
        }
        throw new IllegalArgumentException(errorMsg);
      }
    } else if ("real".equals(type)) {
      try {
        // Double.parseDouble accepts forms such as "NaN", "Infinity" and "1d", so these pass as
        // real values.
        Double.parseDouble(value);
      } catch (Exception e) {
        String errorMsg;
        if (isSimAttr) {
          if (isChoice) {
            errorMsg = StringUtil.concat("Error.SimAttr.ChoicesNotReal", SEP, title);
          } else {
            errorMsg = StringUtil.concat("Error.Attr.InvalidRealValue", SEP, title);
          }
        } else {
          errorMsg = StringUtil.concat("Error.Parameter.InvalidRealValue", SEP, title);
        }
        throw new IllegalArgumentException(errorMsg);
      }
    } else if ("boolean".equals(type)) {
      // Boolean values are matched without case, but returned as given, so "TRUE" stays "TRUE".
      if (!("true".equalsIgnoreCase(value)) && !("false".equalsIgnoreCase(value))) {
        String errorMsg;
        if (isSimAttr) {
          errorMsg = StringUtil.concat("Error.Attr.InvalidBooleanValue", SEP, title);
        } else {
          errorMsg = StringUtil.concat("Error.Parameter.InvalidBooleanValue", SEP, title);
        }
        throw new IllegalArgumentException(errorMsg);
      }
    } else if ("timestamp".equals(type)) {
      try {
        // Timestamp values are replaced with the template-formatted text; other types return the
        // input unchanged.
        newValue = DateUtil.formatTimestampTemplate(context, value);
      } catch (Exception e) {
        String formatUtilEMTFormat = DateUtil.getEMatrixDateFormatPattern();
        // A pattern ending in the AM/PM letter "a" gets an "m" appended for the message, so "...
        // a" is shown as "... am".
        if (formatUtilEMTFormat.endsWith("a")) {
          formatUtilEMTFormat = formatUtilEMTFormat + "m";
        }
        String format = DateUtil.getEMatrixDisplayDateFormatPattern(context);
        if (format != null && format.endsWith("a")) {
          format = format + "m";
        }
        String errorMsg;
        // The second message form, also naming the display pattern, is used only when a display
        // pattern exists.
        if (format == null) {
          if (isSimAttr) {
            errorMsg = StringUtil.concat("Error.Attr.InvalidDateValue", SEP,
                formatUtilEMTFormat, SEP, title);
          } else {
            errorMsg = StringUtil.concat("Error.Parameter.InvalidDateValue", SEP,
                formatUtilEMTFormat, SEP, title);
          }
        } else {
          if (isSimAttr) {
            errorMsg = StringUtil.concat("Error.Attr.InvalidDateValue2", SEP,
                formatUtilEMTFormat, SEP, format, SEP, title);
          } else {
            errorMsg = StringUtil.concat("Error.Parameter.InvalidDateValue2", SEP,
                formatUtilEMTFormat, SEP, format, SEP, title);
          }
        }
        throw new IllegalArgumentException(errorMsg);
      }
    }

    return newValue;
  }

  /**
   * Tries to validate the of a I8N boolean. If the value is other than specified Simulation Center
   * UI strings, an exception will be thrown.
   *
   * @param context
   *            Matrix Context
   * @param value
   *            to be validated
   * @param title
   *            used for error messages
   * @param isSimAttr
   *            true if for Simulation Attributes
   * @return "TRUE" or "FALSE"
   */
  public static String validateI8NBooleanAndGetDefault(final Context context, final String value,
                                                       final String title,
                                                       final boolean isSimAttr) {
    String convertedValue = "";
    // Input is compared against the localized words for true and false, without case, and
    // converted to the fixed "TRUE" or "FALSE"; anything else, null included, throws.
    if (SimulationUtil.getI18NString(context, "smaSimulationCentral.Util.True")
        .equalsIgnoreCase(value)) {
      convertedValue = "TRUE";
    } else if (SimulationUtil.getI18NString(context, "smaSimulationCentral.Util.False")
        .equalsIgnoreCase(value)) {
      convertedValue = "FALSE";
    } else {
      String errorMsg;
      if (isSimAttr) {
        errorMsg = StringUtil.concat("Error.Attr.InvalidBooleanValue", SEP, title);
        throw new IllegalArgumentException(errorMsg);
      } else {
        errorMsg = StringUtil.concat("Error.Parameter.InvalidBooleanValue", SEP, title);
        throw new IllegalArgumentException(errorMsg);
      }
    }
    return convertedValue;
  }

  /**
   * Checks the value of given type.
   *
   * @param context
   *            Matrix Context
   * @param type
   *            type of value (string, integer, real, boolean, timestamp
   * @param value
   *            to be validated
   * @param title
   *            used for error messages
   * @param map
   *            JPO's input Parameter Data
   * @param task
   *            is isSimAttr
   * @return validated value
   * @throws IllegalArgumentException
   *             on error
   * @throws Exception
   *             on error
   */
  public static String validateValue(final Context context, final String type, final String value,
                                     final String title, final Map map, final boolean task)
          throws IllegalArgumentException, Exception {
    String newValue = value;
    // Unlike the five-argument form, this one does not accept exponent notation for integers, so
    // "1e3" is rejected here.
    if ("integer".equals(type)) {
      try {
        int tmp = Integer.parseInt(value);
        if (tmp > Integer.MAX_VALUE) {
          throw new Exception("Bad Value");
        }
      } catch (Exception e) {
        String max = Integer.toString(Integer.MAX_VALUE);
        String min = Integer.toString(Integer.MIN_VALUE);
        String errorMsg;
        if (task) {
          errorMsg = StringUtil.concat("Error.Attr.InvalidIntegerValue", SEP, title,
              SEP, min, SEP, max);
        } else {
          errorMsg = StringUtil.concat("Error.Parameter.InvalidIntegerValue", SEP, title,
              SEP, min, SEP, max);
        }
        throw new IllegalArgumentException(errorMsg);
      }
    } else if ("real".equals(type)) {
      try {
        Double.parseDouble(value);
      } catch (Exception e) {
        String errorMsg;
        if (task) {
          errorMsg = StringUtil.concat("Error.Attr.InvalidRealValue", SEP, title);
        } else {
          errorMsg = StringUtil.concat("Error.Parameter.InvalidRealValue", SEP, title);
        }
        throw new IllegalArgumentException(errorMsg);
      }
    } else if ("boolean".equals(type)) {
      if (!("true".equalsIgnoreCase(value)) && !("false".equalsIgnoreCase(value))) {
        String errorMsg;
        if (task) {
          errorMsg = StringUtil.concat("Error.Attr.InvalidBooleanValue", SEP, title);
        } else {
          errorMsg = StringUtil.concat("Error.Parameter.InvalidBooleanValue", SEP, title);
        }
        throw new IllegalArgumentException(errorMsg);
      }
    } else if ("timestamp".equals(type)) {
      try {
        // Timestamps here are formatted using the JPO input map instead of the template form.
        newValue = DateUtil.formatTimestamp(context, value, map);
      } catch (Exception e) {
        String formatUtilEMTFormat = DateUtil.getEMatrixDateFormatPattern();
        if (formatUtilEMTFormat.endsWith("a")) {
          formatUtilEMTFormat = formatUtilEMTFormat + "m";
        }
        String format = DateUtil.getEMatrixDisplayDateFormatPattern(context);
        if (format != null && format.endsWith("a")) {
          format = format + "m";
        }
        String errorMsg;
        if (format == null) {
          if (task) {
            errorMsg = StringUtil.concat("Error.Attr.InvalidDateValue", SEP,
                formatUtilEMTFormat, SEP, title);
          } else {
            errorMsg = StringUtil.concat("Error.Parameter.InvalidDateValue", SEP,
                formatUtilEMTFormat, SEP, title);
          }
        } else {
          if (task) {
            errorMsg = StringUtil.concat("Error.Attr.InvalidDateValue2", SEP,
                formatUtilEMTFormat, SEP, format, SEP, title);
          } else {
            errorMsg = StringUtil.concat("Error.Parameter.InvalidDateValue2", SEP,
                formatUtilEMTFormat, SEP, format, SEP, title);
          }
        }
        throw new IllegalArgumentException(errorMsg);
      }
    }

    return newValue;
  }

  /**
   * Populates the parameter data of the given object with the contents of the specified XML.
   *
   * @param context
   *            Matrix Context
   * @param importXml
   *            XML to import, representing parameter data
   * @param objectId
   *            objectId of the object receiving the parameters
   * @param overwrite
   *            "yes" in which case parameter titles replace existing parameters or "no"
   * @param fileName
   *            name of the imported file, used in messages
   * @return message
   * @throws IllegalArgumentException
   *             on error
   * @throws Exception
   *             on error
   */

  public static String importParameterFromFile(final Context context,
                                               final String importXml,
                                               final String objectId, final String overwrite,
                                               final String fileName)
          throws IllegalArgumentException, Exception {
    // An empty existing-title list means no incoming title is excluded from import.
    return importParameterFromFile(context, importXml, objectId, overwrite,
        new StringList(), fileName);
  }

  /**
   * Populates the parameter data of the given object with the contents of the specified XML.
   *
   * @param context
   *            Matrix Context
   * @param importXml
   *            XML to import, representing parameter data
   * @param objectId
   *            objectId of the object receiving the parameters
   * @param overwrite
   *            "yes" in which case parameter titles replace existing parameters or "no"
   * @param existingParmTitleList
   *            String List of existing parameter titles
   * @param fileName
   *            name of the imported file, used in messages
   * @return message
   * @throws IllegalArgumentException
   *             on error
   * @throws Exception
   *             on error
   */
  public static String importParameterFromFile(final Context context,
                                               final String importXml,
                                               final String objectId, final String overwrite,
                                               final StringList existingParmTitleList,
                                               final String fileName)
          throws IllegalArgumentException, Exception {
    return importParameterFromFile(context, importXml, objectId, overwrite,
        existingParmTitleList, fileName, false, null, null);
  }

  /**
   * Populates the parameter data of the given object with the contents of the specified XML.
   *
   * @param context
   *            Matrix Context
   * @param importXml
   *            XML to import, representing parameter data
   * @param objectId
   *            objectId of the object receiving the parameters
   * @param overwrite
   *            "yes" in which case parameter titles replace existing parameters or "no"
   * @param existingParmTitleList
   *            String List of existing parameter titles; these are not imported
   * @param fileName
   *            name of the imported file, used in messages; ".nv" files are not imported
   * @param allowEmpty
   *            true if empty imports are allowed through without an error
   * @param importedParameterTitles
   *            list receiving the titles of the imported parameters. Null if you
   *            do not want this return list.
   * @param importedParameterValues
   *            list receiving the values of the imported parameters. Null if you do not
   *            want this return list.
   * @return message
   * @throws IllegalArgumentException
   *             on error
   * @throws Exception
   *             on error
   */
  public static String importParameterFromFile(final Context context, final String importXml,
                                               final String objectId, final String overwrite,
                                               final StringList existingParmTitleList,
                                               final String fileName, final boolean allowEmpty,
                                               final StringList importedParameterTitles,
                                               final StringList importedParameterValues)
          throws IllegalArgumentException, Exception {

    String title = "";

    // number of parameters from file
    int paramCount = 0;
    // number of parameters actually imported
    int importedParamCount = 0;
    // keep track of titles of imported parameters
    StringList titleList = new StringList();

    String errorMsg = "";

    // An empty XML string imports nothing and leaves the object untouched; the outcome then
    // depends on allowEmpty below.
    if (importXml.length() > 0) { // some params to import
      // Parameter data is created if the object has none, so import works on objects without
      // parameters yet.
      ParameterDataAdapter dstPDA = getParameterData(context, objectId, true);
      ParameterDataAdapter srcPDA = null;
      Document xmlDoc = null;
      try {
        xmlDoc = XMLUtil.parseXML(importXml);
      } catch (Exception e) {
        errorMsg = StringUtil.concat("Error.Parameter.InvalidImportXml", SEP, fileName);
        throw new IllegalArgumentException(errorMsg);
      }

      if (xmlDoc.getRootElement() == null) {
        errorMsg =
            StringUtil.concat("Error.Parameter.InvalidImportXmlNoRoot", SEP, fileName);
        throw new IllegalArgumentException(errorMsg);
      }

      srcPDA = ParameterDataAdapter.getInstance(xmlDoc);
      if (!srcPDA.hasParameterList()) {
        errorMsg =
            StringUtil.concat("Error.Parameter.InvalidImportXmlNoList", SEP, fileName);
        throw new IllegalArgumentException(errorMsg);
      }

      ParameterAdapter[] params = srcPDA.getParameters();

      // ".nv" files are parsed and checked for a parameter list but never imported. A message is
      // returned only when the file holds parameters and allowEmpty is set; otherwise "" is
      // returned.
      if (fileName.endsWith(".nv")) {

        String impMessage = "";
        if (params.length > 0 && allowEmpty) {

          impMessage = StringUtil.concat("smaSimulationCentral.Parameter.NoNVParametersImported",
                  SEP, fileName);
          // params are skipped.
        }
        return impMessage;
      }

      for (ParameterAdapter pa : params) {
        paramCount++;

        ParameterAdapter param = ParameterAdapter.getInstance(pa);

        String mode = param.getMode();
        // fix mode, import/export is no no longer valid
        if (mode == null || mode.length() == 0) {
          param.setModeNone();
        } else {
          if (mode.equalsIgnoreCase("import")) {
            param.setMode("output");
          } else {
            if (mode.equalsIgnoreCase("export")) {
              param.setMode("input");
            }
          }
        }

        title = param.getName();
        if (title == null || title.length() == 0) {
          throw new IllegalArgumentException("Error.Parameter.MissingRequiredAttribute");
        }

        /*
         * Do not allow 2 parameter with the same title into the dst simulation.
         */
        if (!existingParmTitleList.contains(title)) {
          // Duplicates within the file fail the whole import before anything is written, since the
          // data is saved only after the loop.
          if (titleList.contains(title)) {
            errorMsg =
                    StringUtil.concat("Error.Parameter.DuplicateTitleInFile", SEP, title);
            throw new IllegalArgumentException(errorMsg);
          }

          ParameterAdapter existingParm = dstPDA.getParameterByName(title);
          boolean skip = false;
          if (existingParm != null) {
            XmlTableUtil.getRowObjectMap(existingParm.getRootElement());

            // existing parameters are only replaced when overwriting
            if (overwrite.equalsIgnoreCase("yes")) {
              dstPDA.removeParameter(existingParm);
            } else {
              skip = true;
            }
          }

          titleList.add(title);
          if (!skip) {
            Map pd = XmlTableUtil.getRowObjectMap(param.getRootElement());

            String parameterId = "";
            // Keeping the existing id means data flows that reference the replaced parameter stay
            // attached.
            if (existingParm != null) { // Preserve ID from existing parameter if there is one
              parameterId = existingParm.getId();
            } else {
              // generate new ID
              parameterId = UUID.randomUUID().toString();
            }
            // Validation can rewrite the map, for example normalising a timestamp value, and those
            // rewritten values are what get stored on the parameter below.
            checkParameterAttributes(context, pd, objectId);

            String valuetype = (String) pd.get("valuetype");
            if (valuetype == null || ("".equals(valuetype))) {
              valuetype = "single";
            }
            if ("array".equals(valuetype)) {
              HashMap<String, String> map = (HashMap<String, String>) pd.get("hmParamValues");
              for (Map.Entry<String, String> entry : map.entrySet()) {
                param.setArrayValueElement(entry.getKey(), entry.getValue());
              }
            } else {
              String value = (String) pd.get("value");
              // The map from an imported row may use either "value" or "Value".
              if (value == null) {
                value = (String) pd.get("Value");
              }
              param.setValue(value);
            }
            param.setId(parameterId);
            dstPDA.addParameter(param);

            if (importedParameterTitles != null) { // we need to return imported titles as
              // well as imported values
              importedParameterTitles.add(param.getName());
              // When the titles list is given, the values list must be given too, or this throws.
              importedParameterValues.add(param.getValue());
            }
            importedParamCount++;
          }
        }
      }
      // Assert: we have made all modification to the dst PDA, now write back
      setParameterData(context, objectId, dstPDA);
    }

    String importResult = "";

    // do we have any parameters?
    if (paramCount > 0) {
      String successKey = "smaSimulationCentral.Parameter.NumParameters";
      // Keys choose the message: no exclusion list uses the plain count, all imported uses the
      // Exec form, some skipped the Dup form; each gets imported and total counts.
      if (existingParmTitleList.size() == 0) {
        successKey = "smaSimulationCentral.Parameter.NumParameters";
      } else if (importedParamCount == paramCount) {
        successKey = "smaSimulationCentral.Parameter.NumParametersExec";
      } else {
        successKey = "smaSimulationCentral.Parameter.NumParametersDup";
      }
      importResult = StringUtil.concat(successKey, SEP, Integer.toString(importedParamCount), SEP,
          Integer.toString(paramCount));
    } else if (!allowEmpty) {
      errorMsg = StringUtil.concat("smaSimulationCentral.Parameter.NoParametersImported", SEP,
          fileName);

      throw new IllegalArgumentException(errorMsg);
    }
    return importResult;
  }

  /**
   * Adds the CreationInfo element to the passed parameter data root element.
   *
   * @param context
   *            Matrix Context
   * @param parameterDataElement
   *            root element of parameter data
   * @throws Exception
   *             on error
   */
  public static void addCreateInfo(final Context context, final Element parameterDataElement)
      throws Exception {
    Element creationInfo = new Element("CreationInfo");
    Date dt = Calendar.getInstance().getTime();
    SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.LONG,
        DateFormat.LONG, context.getLocale());
    // The locale instance is only a starting point; applyPattern replaces its pattern with the
    // Matrix date format, so the output layout does not vary by locale.
    String matrixDateFormat = eMatrixDateFormat.getEMatrixDateFormat();
    df.applyPattern(matrixDateFormat);
    creationInfo.setAttribute("date", df.format(dt));
    creationInfo.setAttribute("user", context.getUser());
    parameterDataElement.addContent(creationInfo);
  }

  /**
   * Creates the export document.
   *
   * @param context
   *            Matrix Context
   * @param parameterDocument
   *            parameter document to be converted to XML
   * @return New string representation of the export document
   * @throws Exception
   *             on error
   */
  public static String createExportDocument(final Context context, final Element parameterDocument)
      throws Exception {
    int count = parameterDocument.getChildren().size();
    String xml = "";
    // An empty parameter list yields "" rather than a document with no parameters.
    if (count > 0) {
      Document outDoc = XmlTableUtil.createDocument("ROOT");
      Element root = new Element("ParameterData");
      addCreateInfo(context, root);
      // The count records how many parameters were exported.
      parameterDocument.setAttribute("count", Integer.toString(count));
      root.addContent(parameterDocument);

      outDoc.setRootElement(root);
      xml = XMLUtil.toIndentedXML(outDoc, (String) null);
    }
    return xml;
  }

  /**
   * Creates the export document for a job.
   *
   * @param context
   *            Matrix Context
   * @param parameterDocument
   *            parameter document to be converted to XML
   * @return New string representation of the export document
   * @throws Exception
   *             on error
   */
  public static String createExportDocumentForJob(final Context context,
                                                  final Element parameterDocument)
      throws Exception {

    Document outDoc = XmlTableUtil.createDocument("ROOT");
    Element root = new Element("ParameterDataCollection");
    List dataList = parameterDocument.getChildren();
    // move each parameter data entry, with creation info, into the new root
    if (dataList != null) {
      // The index is decremented after each detach because detaching removes the element from this
      // same live list, so the next entry moves into slot i; without it every second entry would
      // be skipped.
      for (int i = 0; i < dataList.size() && !(dataList.size() == 0); i++) {
        Element data = (Element) dataList.get(i);
        addCreateInfo(context, data);
        Element processList = data.getChild("ParameterList");
        if (processList != null) {
          List paramList = processList.getChildren();
          processList.setAttribute("count", Integer.toString(paramList.size()));
        }
        data.detach();
        root.addContent(data);
        // detaching shrinks the list, so stay on the same position
        i--;
      }
    }
    outDoc.setRootElement(root);
    return XMLUtil.toIndentedXML(outDoc, (String) null);
  }

  /**
   * Returns string XML representation of selected parameters in the parameter viewer.
   *
   * @param context
   *            Matrix Context
   * @param nodeId
   *            objectId(simulation or workflow)
   * @param selectedParameterIds
   *            array of string parameter ids
   * @return string representation of the XML
   * @throws Exception
   *             on error
   */
  public static String getParameterXml(final Context context, final String nodeId,
                                       final String selectedParameterIds)
      throws Exception {

    DomainObject dobj = new DomainObject();
    dobj.setId(nodeId);

    String paramType = SimulationUtil.getSchemaProperty(context, "type_Simulation");
    String paramActType = SimulationUtil.getSchemaProperty(context, "type_SimulationActivity");
    String jobType = SimulationUtil.getSchemaProperty(context, "type_SimulationJob");

    StringList type = new StringList();
    type.addElement(paramActType);
    type.addElement(paramType);
    boolean isSimKind = SimulationUIUtil.checkifBOisKindOF(context, dobj, type, null);

    StringList typeJob = new StringList();
    typeJob.addElement(jobType);
    boolean isJobKind = SimulationUIUtil.checkifBOisKindOF(context, dobj, typeJob, null);

    // if parameter
    if (isSimKind) {

      Document xmlDoc = XmlTableUtil.getDocument(context, nodeId, "attribute_Parameters");
      if (xmlDoc == null) {
        return "";
      }

      List strVals = null;
      // An empty selection exports every parameter; otherwise the ids are split on commas and
      // matched exactly.
      if (selectedParameterIds.length() > 0) {
        strVals = Arrays.asList(selectedParameterIds.split(","));
      }
      Element parameterList = new Element("ParameterList");

      Element tParam = XmlTableUtil.getTable(xmlDoc, "ParameterList", true);
      List nodes = tParam.getChildren();
      for (Iterator i = nodes.iterator(); i.hasNext();) {
        // get element
        Element param = (Element) i.next();

        // if no parameters selected or keys match what is selected, add to list
        if ((selectedParameterIds.length() == 0) || strVals.contains(param.getAttributeValue("id"))) {
          Element paramOrig = (Element) param.clone();
          // The id is removed from each exported clone so that an import generates fresh ids; the
          // source document is not modified.
          paramOrig.removeAttribute("id");
          parameterList.addContent(paramOrig);
        }
      }

      return createExportDocument(context, parameterList);

    } else if (isJobKind) {
      Document xmlDoc = XmlTableUtil.getDocument(context, nodeId, "attribute_Definition");
      if (xmlDoc == null) {
        return "";
      }

      Element procRootElem;
      Element procNameElem;
      Element sectionElem;

      Element actRootElem;
      Element actNameElem;
      Element actSectionElem;
      Element actSectionRootElem;

      Element paramRootElem;

      Element dataElem;
      String processName;

      // create the Root element
      Element dataList = new Element("ParameterDataCollection");

      Element root = xmlDoc.getRootElement();
      if (root != null) {
        // read Process details
        procNameElem = root.getChild("Process");
        if (procNameElem != null) {
          // get the name of the Process
          processName = procNameElem.getAttributeValue("Name");
          procRootElem = procNameElem.getChild("Parameters");
          if (procRootElem != null) {
            List inParlist = procRootElem.getChildren("InputParameters");
            if (inParlist != null) {
              // Only the first InputParameters section of the process is exported; an empty list
              // throws here, and a section without ParameterData throws on detach.
              sectionElem = (Element) inParlist.get(0);
              if (sectionElem != null) {
                paramRootElem = sectionElem.getChild("ParameterData");
                // Detaching moves the element out of the loaded document into the collection; the
                // stored attribute is not changed because the document is not written back.
                paramRootElem.detach();
                paramRootElem.setAttribute("ProcessName", processName);
                dataList.addContent(paramRootElem);
              }
            }
          }
        }

        // read Activity details
        actNameElem = root.getChild("Activities");
        if (actNameElem != null) {
          List acList = actNameElem.getChildren("SimulationActivity");
          if (acList != null) {
            // for each activity read the parameters and add them to the list
            for (int i = 0; i < acList.size(); i++) {
              actRootElem = (Element) acList.get(i);
              if (actRootElem != null) {
                String actname = actRootElem.getAttributeValue("Name");
                actSectionElem = actRootElem.getChild("Parameters");
                if (actSectionElem != null) {
                  actSectionRootElem = actSectionElem.getChild("InputParameters");
                  if (actSectionRootElem != null) {
                    dataElem = actSectionRootElem.getChild("ParameterData");
                    // An activity InputParameters section without ParameterData makes detach throw
                    // on null.
                    dataElem.detach();
                    dataElem.setAttribute("ActivityName", actname);
                    dataList.addContent(dataElem);
                  }
                }
              }
            }
          }
        }
      }

      return createExportDocumentForJob(context, dataList);

    } else {
      return "";
    }

  }

  /**
   * Obtain the Parameter data document from the given simulation matrix object.
   *
   * @param context
   *            Matrix Context
   * @param nodeId
   *            objectId (simulation or workflow)
   * @return ParameterDataAdapter
   * @throws FrameworkException
   *             on error
   * @throws IOException
   *             on error
   * @throws JDOMException
   *             on error
   */
  public static ParameterDataAdapter getParameterData(final Context context, final String nodeId)
          throws FrameworkException, IOException, JDOMException {
    return getParameterData(context, nodeId, false);
  }

  /**
   * Obtain the Parameter data document from the given simulation matrix object with create option.
   *
   * @param context
   *            Matrix Context
   * @param nodeId
   *            objectId (simulation or workflow)
   * @param create
   *            true if want to create a new XML document in case the object has none, yet.
   * @return ParameterDataAdapter
   * @throws FrameworkException
   *             on error
   * @throws IOException
   *             on error
   * @throws JDOMException
   *             on error
   */
  private static ParameterDataAdapter getParameterData(final Context context, final String nodeId,
                                                       final boolean create)
          throws FrameworkException, IOException, JDOMException {

    DomainObject dobj = new DomainObject();
    dobj.setId(nodeId);

    return getParameterData(context, dobj, create);
  }

  /**
   * Obtain the Parameter data document from the given simulation attribute selectable with create
   * option.
   *
   * @param context
   *            Matrix Context
   * @param dobj
   *            the DomainObject
   * @param create
   *            true if want to create a new XML document in case the object has none, yet.
   * @return ParameterDataAdapter
   * @throws FrameworkException
   *             on error
   * @throws IOException
   *             on error
   * @throws JDOMException
   *             on error
   */
  private static ParameterDataAdapter getParameterData(final Context context, final DomainObject dobj,
                                                       final boolean create)
          throws FrameworkException, IOException, JDOMException {

    String parameterDataString = dobj
        .getInfo(context, SimulationUtil.getAttributeSelect(context, "attribute_Parameters"));
    ParameterDataAdapter pda = null;
    // With no stored parameter data and create false, null is returned, and callers must handle
    // that.
    if ((parameterDataString == null) || (parameterDataString.length() == 0)) {
      if (create) {
        pda = ParameterDataAdapter.getInstance(XmlTableUtil.createDocument("ParameterData"));
        // A new document gets an empty parameter list element so that parameters can be added at
        // once.
        pda.getParameterListElement(true);
      }
    } else {
      pda = ParameterDataAdapter.getInstance(parameterDataString);
    }

    return pda;
  }

  /**
   * Sets the parameter data XML back to the workflow object.
   *
   * @param context
   *            Matrix Context
   * @param objectID
   *            objectId (simulation or workflow)
   * @param pda
   *            New value of the parameter data after modification.
   * @throws Exception
   *             on error
   * @throws FrameworkException
   *             on error
   */
  public static void setParameterData(final Context context, final String objectID,
                                      final ParameterDataAdapter pda)
          throws Exception, FrameworkException {
    XmlTableUtil.setDocument(context, objectID, "attribute_Parameters", pda.getDOMDocument());
  }

  /**
   * Handles the editing of parameters from inline cell editing.
   *
   * @param context
   *            Matrix Context
   * @param args
   *            Packed HashMap containing the following entries: paramMap=HashMap with "objectId"
   *            (the parameter id, optionally followed by '~') and "New Value" (the edited value).
   *            requestMap=HashMap with "objectId", the id of the object owning the parameters.
   *            columnMap=HashMap whose "settings" entry holds the "xmlKey" of the edited field.
   * @throws Exception
   *             on error
   */
  public static void editParameters(final Context context, final String[] args) throws Exception {
    HashMap programMap = (HashMap) JPO.unpackArgs(args);
    HashMap paramMap = (HashMap) programMap.get("paramMap");
    HashMap requestMap = (HashMap) programMap.get("requestMap");
    HashMap columnMap = (HashMap) programMap.get("columnMap");
    HashMap settings = (HashMap) columnMap.get("settings");

    String objectId = (String) requestMap.get("objectId");
    String xmlKey = (String) settings.get("xmlKey");

    // The row id may carry a "~" suffix; only the part before it is the parameter id.
    String[] arrObjectIds = ((String) paramMap.get("objectId")).split("\\~");
    String objectIdParam = arrObjectIds[0];
    String newValue = (String) paramMap.get("New Value");

    String error = null;

    ParameterDataAdapter pda = getParameterData(context, objectId);
    // The new value is checked against existing titles whatever column is edited, so editing a
    // value or description to text equal to another parameter's title is refused.
    if (pda.getParameterByName(newValue) != null) {
      error = SimulationUtil.getI18NString(context, "Error.TableUtil.KeyNotUnique");
      error = StringResource.format(error, "P1", "Title", "P2", newValue);
      throw new IllegalArgumentException(error);
    }

    // An unknown parameter id leaves oldParam null, and the next call throws.
    ParameterAdapter oldParam = pda.getParameterById(objectIdParam);

    String oldType = oldParam.getType();
    String oldName = oldParam.getName();
    String oldValuetype = oldParam.getValuetype();
    String oldId = oldParam.getId();

    // check for choices
    String limit = oldParam.getChoices();
    StringList choicesList = new StringList();
    if (limit != null && limit.length() > 0) {
      String[] choicesArray = limit.split("\n");
      choicesList = new StringList(choicesArray);
    }

    // default
    String defaultType;
    if (oldType != null && !("".equals(oldType))) {
      defaultType = oldType;
    } else {
      defaultType = "string";
    }

    String defaultValuetype;
    if (oldValuetype != null && !("".equals(oldValuetype))) {
      defaultValuetype = oldValuetype;
    } else {
      defaultValuetype = "single";
    }

    // The copy replaces the old parameter, so the id is set explicitly to keep references to it
    // valid.
    ParameterAdapter newParam = ParameterAdapter.getInstance(oldParam);

    newParam.setId(oldId);
    if ("Name".equalsIgnoreCase(xmlKey)) {
      newParam.setName(newValue);
    } else if ("Description".equalsIgnoreCase(xmlKey)) {
      newParam.setDescription(newValue);
    } else if ("valuetype".equalsIgnoreCase(xmlKey)) {
      newParam.setValuetype(newValue);
    } else if ("mode".equalsIgnoreCase(xmlKey)) {

      String expression = newParam.getExpression();
      if (expression != null && !"".equalsIgnoreCase(expression)) {
        // Changing the mode is checked the same way as in checkParameterAttributes: read-only
        // macros cannot be output or both, and the expression must accept a trial assignment.
        if (ExpressionUtil.validateReadOnlyMacroForImport(context, expression)) {
          if ("output".equalsIgnoreCase(newValue)
              || "both".equalsIgnoreCase(newValue)) {
            String errorStr =
                SimulationUtil.getI18NString(context, "Error.Expression.InvalidMode");
            throw new IllegalArgumentException(StringResource.format(errorStr, "P1", oldName));
          }
        }
          String val = " ";
          boolean status =
                  ExpressionUtil.assignValue(context, objectId, expression, val, false, defaultType);
          if (!status) {
            String errorMsg =
                    StringUtil.concat("Error.Expression.InvalidAttribute", SEP, oldName);
            throw new IllegalArgumentException(errorMsg);
          }
      }
      newParam.setMode(newValue);
    } else if ("Value".equalsIgnoreCase(xmlKey)) {
      // only single valued parameters that are not of type PLM Object
      if ("single".equals(defaultValuetype) && !("plmobject".equals(defaultType))) {

        String expression = newParam.getExpression();
        if (expression != null && !("".equals(expression))) {
          // With an expression the edited text is discarded and replaced by the evaluated
          // expression, so the stored value always follows the expression.
          newValue = ExpressionUtil.evaluate(context, objectId, expression);
        }

        // Choice checks match checkParameterAttributes: reals within 1e-10, others exactly, and
        // empty values always accepted.
        if (choicesList.size() > 0) {

          if (defaultType.equals("real")) {
            if (!compareReals(choicesList, newValue)) {
              if ((newValue != null) && (newValue.length() > 0)) {
                String errorMsg = SimulationUtil.getI18NString(context, "Error.Parameter.InvalidDefaultForChoice");
                errorMsg = StringResource.format(errorMsg, "P1", oldName);
                throw new IllegalArgumentException(errorMsg);
              }
            }
          } else {
            if (!choicesList.contains(newValue)) {
              if ((newValue != null) && (newValue.length() > 0)) {
                String errorMsg = SimulationUtil.getI18NString(context, "Error.Parameter.InvalidDefaultForChoice");
                errorMsg = StringResource.format(errorMsg, "P1", oldName);
                throw new IllegalArgumentException(errorMsg);
              }
            }
          }
        }
        newParam.setValue(newValue);

      }
    } else if ("Expression".equalsIgnoreCase(xmlKey)) {
      // Editing the expression column changes nothing in the stored parameter.
      if ("single".equals(defaultValuetype) && !("plmobject".equals(defaultValuetype))) {
        String paramType = oldParam.getType();
        if (paramType == null || paramType.isEmpty()) {
          paramType = "String";
        }
      }
    }

    // The parameter is removed and re-added, so it may move to the end of the list.
    pda.removeParameter(oldParam);
    pda.addParameter(newParam);
    setParameterData(context, objectId, pda);
  }

  /**
   * Returns the data flows of the simulation (or of the parent simulation of an activity) which
   * start or end at the given parameter.
   *
   * @param context
   *            ematix context
   * @param objectId
   *            of object in context
   * @param parameterId
   *            PDA's parameter id
   * @return maplist of maps, each containing keys fromParameterID/toParameterID/fromFlowItemID/
   *         toFlowItemID, or null on error or if there are no data flows
   */
  public static MapList getParameterDataFlow(final Context context, final String objectId,
                                             final String parameterId) {

    try {
      String simAct = SimulationUtil.getSchemaProperty(context, "type_SimulationActivity");

      SIMULATIONS sim = new SIMULATIONS(objectId);
      String defXML = "";

      // Activities read their data flows from the parent simulation, since flows are stored in the
      // simulation definition.
      if (sim.isKindOf(context, simAct)) {
        SimulationActivity sa = new SimulationActivity(objectId);
        String refSim = sa.getParentSimulationOid(context);
        defXML = new Simulation(refSim).getAttributeDefinition(context);
      } else {
        defXML = new Simulation(objectId).getAttributeDefinition(context);
      }

      Element rootElement = XMLUtil.getDOMDocument(defXML).getRootElement();

      if (rootElement != null) {
        Element dataFlowRoot = rootElement.getChild("DataFlows");

        if (dataFlowRoot == null) {
          return null;
        }

        @SuppressWarnings("unchecked")
        Iterator<Element> iterator = dataFlowRoot.getChildren("DataFlow").iterator();

        MapList returnML = new MapList(); // returnML - stores final MapList output

        while (iterator.hasNext()) {
          Element el = (Element) iterator.next();
          String fromParameterID;
          String toParameterID;

          fromParameterID = el.getAttributeValue("fromParameterID");
          toParameterID = el.getAttributeValue("toParameterID");

          // Flows with an empty end are ignored; parameter ids match without case. Flow item ids
          // are stored as returned by getAttribute, not as plain strings.
          if (fromParameterID != null && !fromParameterID.equalsIgnoreCase("")
               && toParameterID != null && !toParameterID.equalsIgnoreCase("")
              && (parameterId.equalsIgnoreCase(fromParameterID) || parameterId
              .equalsIgnoreCase(toParameterID))) {

            Map<String, Object> temp = new HashMap<String, Object>();
            temp.put("fromParameterID", fromParameterID);
            temp.put("toParameterID", toParameterID);
            temp.put("fromFlowItemID", el.getAttribute("fromFlowItemID"));
            temp.put("toFlowItemID", el.getAttribute("toFlowItemID"));
            returnML.add(temp);

          }
        }

        return returnML;
      }

    } catch (Exception eX) {
      eX.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the value of a parameter. If parameter has an expression, it is resolved first.
   *
   * @param context
   *            Matrix Context
   * @param objectID
   *            object id used to evaluate the expression
   * @param parameterData
   *            utility parameter object
   * @return value of input parameter
   * @throws IllegalArgumentException
   *             on error
   * @throws FrameworkException
   *             on error
   * @throws Exception
   *             on error
   */
  public static String adjustValueForExpression(final Context context, final String objectID,
                                                final ParameterAdapter parameterData)
          throws IllegalArgumentException, FrameworkException, Exception {
    if (parameterData == null) {
      return null;
    }
    String value = getParameterValue(context, parameterData);
    String expression = parameterData.getExpression();
    // A parameter with an expression always returns the evaluated expression, not its stored
    // value.
    if (expression == null) {
      expression = "";
    }
    if (expression.length() > 0) {
      value =
              ExpressionUtil.evaluate(context, objectID, expression, null, null, true);
    }
    return value;
  }

  /**
   * For a given parameterId determines the corresponding ToParameterId.
   *
   * @param context
   *            Matrix Context
   * @param vaultOid
   *            vault OID
   * @param parameterId
   *            parameter ID
   * @return to object ID
   */
  @Deprecated
  public static String getToObjectId(final Context context, final String vaultOid,
                                     final String parameterId) {
   return  SimulationDataUtil.getToSideObjId(context, vaultOid, parameterId);
  }

  /*
   * Checks if the provided parameter value is equivalent to a real value in the provided list.
   */
  static boolean compareReals(final StringList list, final String value) {
    boolean foundEqual = false;

    double r1;
    double r2;
    // Reals equal within 1e-10 count as the same, so "0.1" matches "0.10000000001". Unparsable
    // entries are skipped, and an unparsable or null value matches nothing, so the result is
    // false.
    double epsilon = 1e-10;
    for (Iterator it = list.iterator(); it.hasNext();) {
      try {
        r1 = Double.parseDouble((String) it.next());
        r2 = Double.parseDouble(value);
        if (Math.abs(r1 - r2) <= epsilon) {
          foundEqual = true;
          break;
        }
      } catch (Exception ee) {
        // ignore -- continue to check the rest of the choices
      }
    }

    return foundEqual;
  }

  /**
   * Obtain the values of an array parameter as a JSON string.
   *
   * @param context
   *            Matrix Context
   * @param activityObjectId
   *            ActivityObjectId
   * @param parameterID
   *            Array ParameterID
   * @return JSON array string with one node per array element
   * @throws Exception
   *             on error
   */

  public static String getArrayParameterValue(final Context context, final String activityObjectId,
                                              final String parameterID)
      throws Exception {
    // getting ParameterAtribute
    String prpAttrPrm = SimulationUtil.getSchemaProperty(context, "attribute_Parameters");
    // fetching XMl Defination
    SimulationActivity sOb = new SimulationActivity(activityObjectId);
    String parameterString = sOb.getAttributeValue(context, prpAttrPrm);
    ParameterAdapter parameterData =
            getParameterData(context, activityObjectId).getParameterById(parameterID);

    String type = parameterData.getType();

    String type1;
    if (type != null && !("".equals(type))) {
      type1 = type;
    } else {
      type1 = "string";
    }

    // The stored dimension text such as "[2,3]" gives the tree shape; bad parts become 0, which
    // yields an empty branch.
    int[] sizeOfArray = indexToIntArr(parameterData.getArrayDim());
    String newValue = "";
    if (type1.equalsIgnoreCase("string")) {
      newValue = "";
    } else {
      newValue = "";
    }
    JSONArray rootArr =
            createJSONArrayWithDefaultValue("label", newValue, sizeOfArray);

    org.w3c.dom.Document propDoc = W3CUtil.loadXml(parameterString);
    org.w3c.dom.Element paramData = W3CUtil.findElement(propDoc,
            "/ParameterData/ParameterList/Parameter[@id=\'" + parameterID + "\']");

    List listOfValues = W3CUtil.findElements(paramData, "./Value");
    int valueSize = listOfValues.size();

    // The element count is the product of sizes, 2 x 3 = 6; an empty dimension list gives 1.
    int actualSize = 1;
    for (int i : sizeOfArray) {
      actualSize = actualSize * i;
    }

    // When the stored count equals the element count, every stored value is placed by its index
    // attribute without cross-checking.
    if (valueSize > 0 && valueSize == actualSize) {// all values are stored

      for (int i = 0; i < valueSize; i++) {
        Node nn = (Node) listOfValues.get(i);
        String indexValue =
                nn.getAttributes().getNamedItem("index").getNodeValue().toString();
        setValueInJSON(rootArr, indexValue, nn.getTextContent(),
                indexToIntArr(indexValue));
      }
    } else {

      ArrayList<String> indexList = new ArrayList<String>();
      fillWithIndexes(indexList, "", sizeOfArray);
      // Fewer stored values than elements: each stored value is placed and its index removed, so
      // the remaining indexes get "" below. A stored index outside the array makes setValueInJSON
      // throw.
      if (valueSize < actualSize) {// set all stored values and drop their indexes from indexList
        for (int i = 0; i < valueSize; i++) {
          Node nn = (Node) listOfValues.get(i);

          String indexValue =
                  nn.getAttributes().getNamedItem("index").getNodeValue().toString();
          setValueInJSON(rootArr, indexValue, nn.getTextContent(),
                  indexToIntArr(indexValue));
          indexList.remove(indexValue);
        }
      } else {// do not set value whose index is not present in indexList.

        // More stored values than elements, as after shrinking an array: values whose index is no
        // longer in the array are dropped.
        for (int i = 0; i < valueSize; i++) {
          Node nn = (Node) listOfValues.get(i);
          String indexValue =
                  nn.getAttributes().getNamedItem("index").getNodeValue().toString();
          if (indexList.contains(indexValue)) {
            setValueInJSON(rootArr, indexValue, nn.getTextContent(),
                    indexToIntArr(indexValue));
            indexList.remove(indexValue);
          }
        }

      }
      // elements without a stored value get an empty value
      ListIterator<String> listItr = indexList.listIterator();
      while (listItr.hasNext()) {
        String indexValue = listItr.next();
        setValueInJSON(rootArr, indexValue, "", indexToIntArr(indexValue));

      }

    }

    return rootArr.toString();

  }

  /**
   * Create a JSON array according to the given dimensions.
   *
   * @param jName
   *            the label key for each nodes
   * @param jDefVal
   *            default data value (not used)
   * @param dim
   *            the dimensionsof array
   * @return JSON Array with specified node lable
   * @throws Exception
   *             on error
   */
  public static JSONArray createJSONArrayWithDefaultValue(final String jName, final String jDefVal,
                                                          final int... dim)
      throws Exception {
    JSONObject jobject = new JSONObject();
    JSONArray jArr1 = new JSONArray();
    JSONArray jArr = new JSONArray();

    int array = dim.length;

    // The tree is built from the innermost dimension outward. Dimensions {2, 3} give two nodes
    // labelled "[0]" and "[1]", each with children labelled "'0'", "'1'", "'2'".
    for (int i = array - 1; i >= 0; i--) {
      if (i == (array - 1)) {
        for (int j = 0; j < dim[i]; j++) {

          jobject = new JSONObject();
          jobject.put(jName, "'" + j + "'");

          jArr.put(jobject);
        }
      } else {
        jArr1 = new JSONArray();
        for (int j = 0; j < dim[i]; j++) {
          jobject = new JSONObject();
          jobject.put(jName, "[" + j + "]");
          // Children are copied through their string form so that each parent gets its own node
          // objects; sharing one array would make every value write land in all branches.
          jobject.put("children", new JSONArray(jArr.toString()));
          jArr1.put(jobject);
        }

        jArr = jArr1;
      }

    }

    return jArr;
  }

  /**
   * Set value in the JSONObject.
   *
   * @param jArr
   *            JSONArray object
   * @param indexValue
   *            the index in label format, ex. "[1],[2],[4]"
   * @param valueToset
   *            the value to be stored as a data value in node
   * @param index
   *            the index in normal as well as position format. ex. "1,2,3"
   * @throws Exception
   *             on error
   */
  public static void setValueInJSON(final JSONArray jArr, final String indexValue,
                                    final String valueToset, final int... index)
      throws Exception {

    int arraysize = index.length;
    int lastElement = index[arraysize - 1];
    JSONArray childJarr = jArr;
    JSONObject jobject = new JSONObject();
    // The label of the target node is replaced with the bracketed last index, so a leaf "'2'"
    // becomes "[2]" once it holds a value.
    String newVal = "[" + lastElement + "]";

    for (int i = 0; i < arraysize; i++) {
      // Each index descends one level; the node at the last index is the one updated. Too many or
      // too few indexes update the wrong node, and an index past the size throws.
      jobject = (JSONObject) childJarr.get(index[i]);

      if (jobject.contains("children")) {
        childJarr = (JSONArray) jobject.getJSONArray("children");
      }

    }

    jobject.put("label", newVal);
    jobject.put("data", valueToset);
    jobject.put("arrIndex", indexValue);

  }

  /**
   * Save the Array Parameter from JSON String.
   *
   * @param context
   *            Matrix Envirnoment
   * @param jsonStrVal
   *            the json String
   * @param parameterID
   *            the parameter id
   * @param simulation
   *            object
   * @param activityObjectId
   *            not used
   * @param parameterTitle
   *            parameter Title
   * @throws Exception
   *             on error
   */

  public static void saveArrayParameterFromJsonStr(final Context context, final String jsonStrVal,
                                                   final String parameterID,
                                                   final SIMULATIONS simulation,
                                                   final String activityObjectId, final String parameterTitle)
      throws Exception {

    org.w3c.dom.Document propDoc = W3CUtil.loadXml(simulation
        .getAttributeValue(context, ATTRIBUTE_PARAMETERS));
    ParameterAdapter parameterData =
            getParameterData(context, simulation.getId(context)).getParameterById(parameterID);

    String type = parameterData.getType();

    String type1;
    if (type != null && !("".equals(type))) {
      type1 = type;
    } else {
      type1= "string";
    }

    String arrayDim = parameterData.getArrayDim();
    org.w3c.dom.Element paramData = W3CUtil.findElement(propDoc,
            "/ParameterData/ParameterList/Parameter[@id=\'" + parameterID + "\']");
    // number of array dimensions
    int dim = indexToIntArr(arrayDim).length;

    JSONObject root = new JSONObject();
    JSONArray arr = new JSONArray(jsonStrVal);
    JSONArray arrInner = new JSONArray();

    // Each pass replaces arr with all nodes of the next level, so after dim passes arr holds the
    // leaves in order; the first pass just copies the top level.
    for (int i = 0; i < dim; i++) { // descend one level per dimension

      for (int j = 0; j < arr.length(); j++) { // iterating for json arr

        if (i == 0) { // only for first time coming to this loop
          arrInner.put(arr.getJSONObject(j));
        } else {// will work on arrInner list
          JSONArray children = arr.getJSONObject(j).getJSONArray("children");
          for (int k = 0; k < children.length(); k++) {
            arrInner.put(children.getJSONObject(k));
          }
        }

      }

      arr = arrInner;
      arrInner = new JSONArray();

    }

    String errorMsg = null;
    for (int k = 0; k < arr.length(); k++) {
      root = arr.getJSONObject(k);
      // Only nodes carrying arrIndex are written; leaves never given a value are not stored.
      if (root.contains("arrIndex")) {
        // fetching index and value
        String indexVal = root.getString("arrIndex");
        String value = root.getString("data");
        // validating value
        if ("integer".equals(type1)) {
          // A bad element makes the whole save fail before anything is written, since the document
          // is saved only after the loop.
          try {
            Integer.parseInt(value);
          } catch (Exception e) {
            // The range arguments are empty here, unlike in validateValue.
            errorMsg = StringUtil.concat("Error.Parameter.InvalidIntegerValue", SEP,
                parameterTitle, SEP, "", SEP, "");
          }
        } else if ("real".equals(type1)) {
          try {
            Double.parseDouble(value);
          } catch (Exception e) {
            errorMsg = StringUtil.concat("Error.Parameter.InvalidRealValue", SEP,
                parameterTitle);
          }
        } else if ("boolean".equals(type1)) {
          if (!("true".equalsIgnoreCase(value)) && !("false".equalsIgnoreCase(value))) {
            errorMsg = StringUtil.concat("Error.Parameter.InvalidBooleanValue", SEP,
                parameterTitle);
          }
        }

        if (errorMsg != null) {
          throw new IllegalArgumentException(errorMsg);
        }

        org.w3c.dom.Element valueElement = W3CUtil.findElement(paramData, "./Value[@index=\'" + indexVal
            + "\']");

        // A missing Value element for this index is created, so sparse arrays fill in as they are
        // edited.
        if (valueElement == null) {
          valueElement = W3CUtil.newElement(paramData, "Value");
          valueElement.setAttribute("index", indexVal);
        }
        W3CUtil.setTextContent(valueElement, value);

      }
    }

    W3CUtil.saveXMLIntoAttribute(context, simulation, ATTRIBUTE_PARAMETERS, propDoc);

  }

  /**
   * Removes, in the parent simulation, all the mappings from or to the given activity.
   *
   * @param context
   *            Matrix Context
   * @param processOid
   *            activity object id
   * @throws Exception
   *             on error
   */
  public static void removeMappingBeforeActivityDisconnect(final Context context,
                                                           final String processOid)
      throws Exception {

    String flowItemId;
    SimulationActivity proc = new SimulationActivity(processOid);

    StringList flowDefList = new StringList(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION);
    Map flowInfoMap = proc.getInfo(context, flowDefList);

    String flowDef = (String) flowInfoMap.get(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION);
    org.w3c.dom.Document propDoc = W3CUtil.loadXml(flowDef);
    org.w3c.dom.Element procElem = propDoc.getDocumentElement();
    flowItemId = procElem.getAttribute("id");

    // Only activities have mappings in a parent; null parameter ids remove every flow from or to
    // this activity.
    if (proc.isKindOf(context, SimulationConstants.TYPE_SIMULATION_ACTIVITY)) {
      // fetch the parent
      removeMappingsForGivenParameters(context, proc.getParentSimulationOid(context), flowItemId, null);
    }
  }

  /**
   * Removes the mappings of the given parameters, in the activity itself and in its parent
   * simulation.
   *
   * @param context
   *            Matrix Context
   * @param processOid
   *            activity object id
   * @param parameterIds
   *            pass parameter id list
   * @throws Exception
   *             on error
   */
  public static void removeMappingsForParameters(final Context context, final String processOid,
                                                 final StringList parameterIds)
      throws Exception {
    String flowItemId;
    SimulationActivity proc = new SimulationActivity(processOid);

    StringList flowDefList = new StringList(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION);
    Map flowInfoMap = proc.getInfo(context, flowDefList);

    String flowDef = (String) flowInfoMap.get(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION);
    org.w3c.dom.Document propDoc = W3CUtil.loadXml(flowDef);
    org.w3c.dom.Element procElem = propDoc.getDocumentElement();
    flowItemId = procElem.getAttribute("id");
    // Flows are removed first inside the activity itself and then, for activities, in the parent
    // simulation.
    removeMappingsForGivenParameters(context, processOid, flowItemId, parameterIds);

    if (proc.isKindOf(context, SimulationConstants.TYPE_SIMULATION_ACTIVITY)) {
      // fetch the parent
      removeMappingsForGivenParameters(context, proc.getParentSimulationOid(context), flowItemId, parameterIds);
    }
  }

  /**
   * Removes all the mappings that are defined in the passed process context for the specific set
   * of parameters.
   *
   * @param context
   *            pass context
   * @param objectOrProcessId
   *            pass parent objectid
   * @param flowItemId
   *            pass in flowItemId; null for the object's own id
   * @param parameterIds
   *            pass list of parameter ids; null for all parameters
   * @throws Exception
   *             on error
   */
  public static void removeMappingsForGivenParameters(final Context context,
                                                      final String objectOrProcessId,
                                                      final String flowItemId,
                                                      final StringList parameterIds)
      throws Exception {

    DomainObject processObject = new DomainObject(objectOrProcessId);
    String flowItemId1 = flowItemId;

    StringList flowDefList = new StringList(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION);
    Map flowInfoMap = processObject.getInfo(context, flowDefList);
    String flowDef = (String) flowInfoMap.get(SimulationConstants.SELECT_ATTRIBUTE_DEFINITION);
    org.w3c.dom.Document propDoc = W3CUtil.loadXml(flowDef);

    org.w3c.dom.Element procElem = propDoc.getDocumentElement();

    // With no flow item id, the object's own id is used, which matches flows among its own
    // parameters and its children.
    if (flowItemId1 == null) {
      flowItemId1 = procElem.getAttribute("id");// this is used to clean up all self referencing
      // or sibling mapping
    }

    org.w3c.dom.Element mappingElem = W3CUtil.findElement(procElem, "./DataFlows");
    ArrayList<org.w3c.dom.Element> elementToDeleteList = new ArrayList<org.w3c.dom.Element>();
    if (mappingElem != null) {

      List listOfMappings = W3CUtil.getChildElements(mappingElem, "DataFlow");
      for (int i = 0, j = listOfMappings.size(); i < j; i++) {
        org.w3c.dom.Element mapElem = (org.w3c.dom.Element) listOfMappings.get(i);
        String fromActivityId = mapElem.getAttribute("fromFlowItemID");
        String toActivityId = mapElem.getAttribute("toFlowItemID");
        String fromParamId = mapElem.getAttribute("fromParameterID");
        String toparamId = mapElem.getAttribute("toParameterID");

        // A flow starting at the item is judged only by its source parameter; the target side is
        // checked only for flows not starting there.
        if (fromActivityId.equals(flowItemId1)) {
          if (parameterIds == null || parameterIds.contains(fromParamId)) {// destroy all mapping
            // from this source
            // parameter
            elementToDeleteList.add(mapElem);
          }
        } else if (toActivityId.equals(flowItemId1)) {// destroy all mapping to this target
          // parameter
          if (parameterIds == null || parameterIds.contains(toparamId)) {
            elementToDeleteList.add(mapElem);
          }
        }

      }

      // The DataFlows element is rebuilt from the remaining flows, so any other attributes or
      // child content of the old element are lost.
      listOfMappings.removeAll(elementToDeleteList);

      // rewrite the whole file
      procElem.removeChild(mappingElem);
      mappingElem = W3CUtil.newElement(procElem, "DataFlows");
      for (int i = 0, j = listOfMappings.size(); i < j; i++) {
        org.w3c.dom.Element mapElem = (org.w3c.dom.Element) listOfMappings.get(i);
        String fromActivityId = mapElem.getAttribute("fromFlowItemID");
        String toActivityId = mapElem.getAttribute("toFlowItemID");
        String fromParamId = mapElem.getAttribute("fromParameterID");
        String toparamId = mapElem.getAttribute("toParameterID");

        org.w3c.dom.Element dataFlow = W3CUtil.newElement(mappingElem, "DataFlow");
        dataFlow.setAttribute("fromFlowItemID", fromActivityId);
        dataFlow.setAttribute("fromParameterID", fromParamId);
        dataFlow.setAttribute("toFlowItemID", toActivityId);
        dataFlow.setAttribute("toParameterID", toparamId);
      }

      String dataFlowItem = W3CUtil.toString(procElem);

      // write to xml
      processObject.setAttributeValue(context, SimulationConstants.ATTRIBUTE_DEFINITION,
          dataFlowItem);

    }

  }

  /**
   * Validate All the mapping defined in the context of the given object and remove the invalid
   * ones.
   *
   * @param context
   *            matrix
   * @param objectId
   *            objectId
   * @param parameterIds
   *            of all parameters to be validated
   * @throws Exception
   *             on error
   */
  public static void validateParametersForMappings(final Context context, final String objectId,
                                                   final StringList parameterIds)
      throws Exception {

    ParameterMappingContainer pmc = new ParameterMappingContainer(context, objectId);
    ArrayList<ParameterMapModel> parentParameterMappingsList = pmc.getParrentMappings();
    ArrayList<ParameterMapModel> ownParameterMappingsList = pmc.getOwnerMappings();
    String currentParentId = pmc.getParentInternalId();
    String currentOwnerId = pmc.getOwnerInternalId();

    Map<String, SiblingModel> ownerChildHeirarchyMap = pmc.getOwnerChildHeirarchyMap();
    Map<String, SiblingModel> ownerSiblingHeirarchyMap = pmc.getOwnerSiblingHeirarchyMap();
    if (parentParameterMappingsList != null) {
      ParameterMapModel pm;
      ParameterAdapter fromParameter;
      ParameterAdapter toParameter;
      String fromFlowItemId;
      String toFlowItemId;
      boolean validDataType;
      boolean validate;
      boolean validArray;
      ArrayList<ParameterMapModel> listOfMappingsToDelete = new ArrayList<ParameterMapModel>();
      // Mappings with a missing end parameter are neither checked nor removed.
      for (int i = 0, j = parentParameterMappingsList.size(); i < j; i++) {
        pm = parentParameterMappingsList.get(i);
        fromFlowItemId = pm.getFromFlowItemId();
        toFlowItemId = pm.getToFlowItemId();
        fromParameter = pm.getFromParameter();
        toParameter = pm.getToParameter();
        if (fromParameter != null && toParameter != null) {
          String fromType = fromParameter.getType();
          String toType = toParameter.getType();

          String fromParameterMode = fromParameter.getMode();
          String toParamenterMode = toParameter.getMode();

          String toFlowItemId1 = pm.getToFlowItemId();
          ToMappedObjectRelation toObjectRelationshipEnum = pm.getToRelationshipEnum();

          validDataType = validateParameterMappingForType(fromParameter, toParameter);

          validate = validateParameterMappingForModes(fromFlowItemId, toFlowItemId1, fromParameter,
              toParameter, toObjectRelationshipEnum, ownerSiblingHeirarchyMap);

          validArray = true;
          if ("array".equalsIgnoreCase(fromParameter.getValuetype())
              && "array".equalsIgnoreCase(toParameter.getValuetype())) {
            validArray = validateMappingForArrayParameters(fromParameter, toParameter);
          }

          // A mapping is removed if any one of the type, mode or array checks fails.
          if (!validDataType || !validate || !validArray) {
            // remove mapping from the given Mappings list
            listOfMappingsToDelete.add(pm);
          }

        }

      }

      parentParameterMappingsList.removeAll(listOfMappingsToDelete);

    }

    ArrayList<ParameterMapModel> listOfMappingsToDelete = new ArrayList<ParameterMapModel>();
    ParameterMapModel pm;
    ParameterAdapter fromParameter;
    ParameterAdapter toParameter;
    String fromFlowItemId;
    String toFlowItemId;
    boolean validDataType;
    boolean validate;
    boolean validArray;
    for (int i = 0, j = ownParameterMappingsList.size(); i < j; i++) {
      pm = ownParameterMappingsList.get(i);
      fromFlowItemId = pm.getFromFlowItemId();
      toFlowItemId = pm.getToFlowItemId();

      fromParameter = pm.getFromParameter();
      toParameter = pm.getToParameter();
      if (fromParameter != null && toParameter != null) {

        String fromParameterMode = fromParameter.getMode();
        String toParamenterMode = toParameter.getMode();
        String toFlowItemId1 = pm.getToFlowItemId();
        ToMappedObjectRelation toOjectRelationShipEnum = pm.getToRelationshipEnum();

        validDataType = validateParameterMappingForType(fromParameter, toParameter);

        // Own mappings are judged against the child hierarchy, parent mappings against the sibling
        // hierarchy.
        validate = validateParameterMappingForModes(fromFlowItemId, toFlowItemId, fromParameter,
            toParameter, toOjectRelationShipEnum, ownerChildHeirarchyMap);
        validArray = true;
        if ("array".equalsIgnoreCase(fromParameter.getValuetype())
            && "array".equalsIgnoreCase(toParameter.getValuetype())) {
          validArray = validateMappingForArrayParameters(fromParameter, toParameter);
        }

        if (!validDataType || !validate || !validArray) {
          // remove mapping from the given Mappings list
          listOfMappingsToDelete.add(pm);
        }

      }

    }

    ownParameterMappingsList.removeAll(listOfMappingsToDelete);

    System.out.println("Mappings validate now need to remove invalid mappings");

    // Both lists are written back, possibly shortened.
    pmc.writeMappingsToDB(context);

  }

  /*
   * Validate Datatypes of Parameters in the given set of mapping and return true if mapping is
   * valid other wise false
   */
  private static boolean validateParameterMappingForType(final ParameterAdapter fromParameter,
                                                         final ParameterAdapter toParameter) {
    String type1 = fromParameter.getType();
    String type2 = toParameter.getType();

    // Allowed targets: real, integer and string may map to each other; boolean maps to boolean or
    // string; timestamp to timestamp or string; plmobject only to plmobject.
    String[] fRule1 = new String[] {"real", "integer", "string"};
    String[] fRule2 = new String[] {"real", "integer", "string"};
    String[] fRule3 = new String[] {"real", "integer", "string"};
    String[] fRule4 = new String[] {"boolean", "string"};
    // rule #5, timestamp → timestamp, string.
    String[] fRule5 = new String[] {"timestamp", "string"};
    String[] fRule6 = new String[] {"plmobject"};

    String[] finalRule = null;
    if (type1.equalsIgnoreCase("real")) {
      finalRule = fRule1;
    } else if (type1.equalsIgnoreCase("integer")) {
      finalRule = fRule2;
    } else if (type1.equalsIgnoreCase("string")) {
      // rule #3, String (multi-line) → String (multi-line) .
      String st1SubType = fromParameter.getSubType();
      String st2SubType = toParameter.getSubType();
      // Multiline strings may only map to multiline strings; a plain string may still map to a
      // multiline one.
      if ("multiline".equalsIgnoreCase(st1SubType)
          && (!"multiline".equalsIgnoreCase(st2SubType))) {
        return false;
      }

      finalRule = fRule3;
    } else if (type1.equalsIgnoreCase("boolean")) {
      finalRule = fRule4;

    } else if (type1.equalsIgnoreCase("timestamp")) {
      finalRule = fRule5;
    } else if (type1.equalsIgnoreCase("plmobject")) {
      finalRule = fRule6;
    }

    // An unknown source type leaves finalRule null, and this loop throws NullPointerException.
    for (String s : finalRule) {
      if (s.equalsIgnoreCase(type2)) {
        return true;
      }
    }

    return false;

  }

  /** Validate a parameters mapping for modes, and return true if ok.
   *
   * Mappings involving a parameter of mode none are invalid.
   * Towards the parent, the source must be output or both and the target output or both.
   * Towards a child, the target must be input or both.
   * Between siblings, the source activity must precede the target activity in the control flow,
   * the source must be output or both and the target input or both.
   */
  private static boolean validateParameterMappingForModes(final String fromFlowItemId,
                                                          final String toFlowItemId,
                                                          final ParameterAdapter fromParameter,
                                                          final ParameterAdapter toParameter,
                                                          final ToMappedObjectRelation toObjectRelationshipEnum,
                                                          final Map<String, SiblingModel> siblingMap) {

    String fromParamMode = fromParameter.getMode();
    String toParamMode = toParameter.getMode();
    if (fromParamMode.equalsIgnoreCase("none")
        || toParamMode.equalsIgnoreCase("none")) {
      return false;
    } else if (toObjectRelationshipEnum.equals(ToMappedObjectRelation.PARENT)) {
      // operating mode for mapping from child to parent
      if (fromParamMode.equalsIgnoreCase("input")) {
        return false;
      } else if (fromParamMode.equalsIgnoreCase("output")) {
        if (toParamMode.equalsIgnoreCase("output")
            || toParamMode.equalsIgnoreCase("both")) {
          return true;
        } else {
          return false;
        }

      } else if (fromParamMode.equalsIgnoreCase("both")) {
        if (toParamMode.equalsIgnoreCase("output")
            || toParamMode.equalsIgnoreCase("both")) {
          return true;
        } else {
          return false;
        }

      }
    } else if (toObjectRelationshipEnum.equals(ToMappedObjectRelation.CHILD)) {// operator mode for
      // mapping from parent to
      // child
      if (toParamMode.equalsIgnoreCase("input")
          || toParamMode.equalsIgnoreCase("both")) {
        return true;
      } else {
        return false;
      }

    } else if (toObjectRelationshipEnum.equals(ToMappedObjectRelation.SIBLINGS)) {
      // mapping between activities of the same process: the source activity has to precede
      // the target activity in the control flow

      SiblingModel sc = siblingMap.get(fromFlowItemId);

      boolean isPrecede = false;
      StringList sibilnglstInternalId = new StringList(sc.getNextActInternalIdList());
      if (sibilnglstInternalId.contains(toFlowItemId)) {
        isPrecede = true;
      }
      // follow the control flow level by level until the target is found
      while (!isPrecede) {
        StringList listIdOfSibling = new StringList();// ids of the next level

        for (Object id : sibilnglstInternalId) {
          SiblingModel scChild = siblingMap.get(id.toString());
          StringList chillernextActivityId = scChild.nextActInternalIdList;
          if (chillernextActivityId.contains(toFlowItemId)) {
            isPrecede = true;
            break;
          } else {
            listIdOfSibling.addAll((matrix.util.List) chillernextActivityId);
          }

        }

        // The level list is emptied and refilled in place, so the next pass covers only newly
        // reached activities.
        sibilnglstInternalId.removeAllElements();
        if (listIdOfSibling.size() <= 0) {
          break;
        } else {
          sibilnglstInternalId.addAll((matrix.util.List) listIdOfSibling);
        }

      }

      if (isPrecede) {
        if ((fromParamMode.equalsIgnoreCase("output")
            || fromParamMode.equalsIgnoreCase("both"))
            && (toParamMode.equalsIgnoreCase("input")
            || toParamMode.equalsIgnoreCase("both"))) {
          return true;
        } else {
          return false;
        }

      } else {

        return false;

      }

    }

    return false;
  }

  /** Validate the mapping of 2 array parameters. Return ture if mapping is valid, else false.
   *
   * Semantic (from sizable, to sizable):
   * FALSE FALSE array sizes must be equal
   * FALSE TRUE  number of dimensions must be equal
   * TRUE  FALSE invalid
   * TRUE  TRUE  valid
   */
  public static boolean validateMappingForArrayParameters(final ParameterAdapter fromParameter,
                                                          final ParameterAdapter toParameter) {
    boolean fromSizableParameter = Boolean.parseBoolean(fromParameter.getArraySizable());
    boolean toSizableParameter = Boolean.parseBoolean(toParameter.getArraySizable());
    String fromSizeOfArr = fromParameter.getArrayDim().trim();
    String toSizeOfArr = toParameter.getArrayDim().trim();

    String[] tmpfromSizeOfArr = fromSizeOfArr.replaceAll("\\[", "").replaceAll("\\]", "")
        .split(",");

    String[] tmptoSizeOfArr = toSizeOfArr.replaceAll("\\[", "").replaceAll("\\]", "").split(",");

    // Sizable source to fixed target is always refused, as its length could exceed the target.
    if (fromSizableParameter && !toSizableParameter) {
      return false;
    } else if (!fromSizableParameter && !toSizableParameter) {
      // Fixed to fixed needs identical dimension text, so "[2,3]" and "[2, 3]" differ even though
      // they are the same size.
      if (!fromSizeOfArr.equals(toSizeOfArr)) {
        return false;
      }
    } else if (!fromSizableParameter && toSizableParameter) {
      // Fixed to sizable needs only the same number of dimensions: "[2,3]" to "[5,1]" passes.
      if (tmpfromSizeOfArr.length != tmptoSizeOfArr.length) {
        return false;
      }
    }
    return true;

  }
}
