package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.util.StringList;

/**
 * A set of static methods which handle ATTRIBUTE, PARAMETER and SELECT macros in
 * strings.
 */
public final class ExpressionUtil {
    /** Special escaped macro expression delimiter, i.e. "$${". */
    private static final String MACRO_START_ESCAPED = "$${";

    /** Special escaped macro escape character, i.e. "$". */
    private static final char MACRO_ESCAPE = '$';

    /** Macro expression delimiter, i.e. "${". */
    public static final String MACRO_START = "${";

    /** Macro expression delimiter, i.e. "}". */
    public static final String MACRO_END = "}";

    /** Macro expression for parent attribute, i.e. "../". */
    private static final String OBJECT_PARENT = "../";

    /** Macro expression for child attribute, i.e. "object[". */
    private static final String OBJECT_START = "object[";

    /** Macro expression for child attribute, i.e. "]/". */
    private static final String OBJECT_END = "]/";

    /** Macro expression for attributes, i.e. "attribute[". */
    private static final String ATTRIBUTE_START = "attribute[";

    /** Macro expression for attributes, i.e. "]". */
    private static final String ATTRIBUTE_END = "]";

    /** Macro expression for parameters, i.e. "parameter[". */
    private static final String PARAMETER_START = "parameter[";

    /** Macro expression for parameters, i.e. "]". */
    private static final String PARAMETER_END = "]";

    /** Macro expression for select, i.e. "select[". */
    private static final String SELECT_START = "select[";

    /** Macro expression for select, i.e. "]". */
    private static final String SELECT_END = "]";

    /** Macro for user. */
    private static final String KEY_USER = "user";

    /** Macro for type. */
    private static final String KEY_TYPE = "type";

    /** Macro for name. */
    private static final String KEY_NAME = "name";

    /** Macro for revision. */
    private static final String KEY_REVISION = "revision";

    /** Macro for title. */
    private static final String KEY_TITLE = "title";

    /** Macro for owner. */
    private static final String KEY_OWNER = "owner";

    /** Macro for modified. */
    private static final String KEY_MODIFIED = "modified";

    /** Macro for originated. */
    private static final String KEY_ORIGINATED = "originated";

    /** Macro for originator. */
    private static final String KEY_ORIGINATOR = "originator";

    /** Macro for state. */
    private static final String KEY_STATE = "state";

    /** Macro for description. */
    private static final String KEY_DESCRIPTION = "description";

    /** Macros that are read only. */
    static final String[] KEY_ReadOnlyMacro = { KEY_USER,
            KEY_TYPE,
            KEY_NAME,
            KEY_REVISION,
            KEY_TITLE,
            KEY_OWNER,
            KEY_MODIFIED,
            KEY_ORIGINATED,
            KEY_STATE,
            "workid",
            "jobid",
            "rundir",
            "localhost" };

    /** Can't instantiate. */
    private ExpressionUtil() {
        super();
    }

    /**
     * Return a wrapped version of the specified string so that any macros it
     * contains are escaped. A quote ( $ ) is inserted before any ${ that is found.
     * 
     * @param text
     *            the string to be escaped
     * @return the escaped string
     */
    public static String escape(String text) {
        // The only change is "${" to "$${", e.g. "a${b}" becomes "a$${b}", which evaluate turns
        // back into the literal "a${b}".
        if (text == null) {
            return null;
        }
        // Wrap any ${.
        return text.replace(ExpressionUtil.MACRO_START, ExpressionUtil.MACRO_START_ESCAPED);
    }

    /**
     * Evaluate the specified expression while replacing all Matrix specific macros.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the id of the object that contains the expression
     * @param expression
     *            the expression containing macros
     * @return a String indicating the contents of the expression
     */
    public static String evaluate(Context context, String objectId, String expression) throws IllegalArgumentException,
            FrameworkException,
            Exception {
        // Only this overload accepts a null expression; the others call indexOf on it directly.
        return expression == null ? null : evaluate(context, objectId, expression, null, null);
    }

    /**
     * Evaluate the specified expression while replacing all Matrix specific macros.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the id of the object that contains the expression
     * @param expression
     *            the expression containing macros
     * @param cache
     *            the mapping of evaluated macros
     * @return a String indicating the contents of the expression
     */
    public static String evaluate(Context context, String objectId, String expression, Map cache) throws IllegalArgumentException,
            FrameworkException,
            Exception {
        return evaluate(context, objectId, expression, null, cache);
    }

    /**
     * Evaluate the specified expression while replacing all Matrix specific macros.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the id of the object that contains the expression
     * @param expression
     *            the expression containing macros
     * @param stack
     *            the parent stack or <code>null</code> if none
     * @return a String indicating the contents of the expression
     */
    public static String evaluate(Context context, String objectId, String expression, Stack stack) throws IllegalArgumentException,
            FrameworkException,
            Exception {
        return evaluate(context, objectId, expression, stack, null);
    }

    /**
     * Evaluate the specified expression while replacing all Matrix specified
     * macros.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the id of the object that contains the expression
     * @param expression
     *            the expression containing macros
     * @param stack
     *            the parent stack or <code>null</code> if none
     * @param cache
     *            the mapping of evaluated macros
     * @return a String indicating the contents of the expression
     */
    public static String evaluate(Context context, String objectId, String expression, Stack stack, Map cache) throws IllegalArgumentException,
            FrameworkException,
            Exception {
        return evaluate(context, objectId, expression, stack, cache, false);
    }

    /**
     * Evaluate the specified expression while replacing all Matrix specified
     * macros.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the id of the object that contains the expression
     * @param expression
     *            the expression containing macros
     * @param stack
     *            the parent stack or <code>null</code> if none
     * @param cache
     *            the mapping of evaluated macros
     * @param convertTimestamps
     *            <code>true</code> if dates should be converted to Epoch
     * @return a String indicating the contents of the expression
     */
    public static String evaluate(Context context, String objectId, String expression, Stack stack, Map cache, boolean convertTimestamps) throws IllegalArgumentException,
            FrameworkException,
            Exception {
        // Search for the first expression (if any).
        int offset = expression.indexOf(MACRO_START);
        // Without any "${" the expression is returned as the same instance, with no database
        // access and no error even for a stray "}".
        if (offset < 0) {
            return expression;
        }
        StringBuffer result = new StringBuffer(64);
        int start = 0;
        do {
            // Check if escaped.
            if ((offset > start) && (expression.charAt(offset - 1) == MACRO_ESCAPE)) {
                result.append(expression, start, offset - 1);
                result.append(MACRO_START);
                start = offset + MACRO_START.length();
                offset = expression.indexOf(MACRO_START, start);
                continue;
            }
            // Append any plain text ending at this position.
            if (offset > start) {
                result.append(expression, start, offset);
            }
            // Look for the corresponding end.
            start = offset + MACRO_START.length();
            // A missing "}" yields offset -1 and an empty macro, so an unterminated "${abc" fails
            // with the same MissingMacro error as an empty "${}".
            offset = expression.indexOf(MACRO_END, start);
            String macro = (offset < 0) ? "" : expression.substring(start, offset);
            if (macro.length() == 0) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingMacro"));
            }
            // To get the evaluation.
            result.append(evaluateMacro(context, objectId, macro, stack, cache, convertTimestamps));
            // Start the next expression search.
            start = offset + MACRO_END.length();
            // start is always one past the previous "}", so text between macros is copied in order
            // and the trailing part is appended after the loop.
            offset = expression.indexOf(MACRO_START, start);
        } while (offset >= 0);
        // Append the final plain text portion (if any).
        result.append(expression.substring(start));
        return result.toString();
    }

    /**
     * Evaluate the specified macro.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the id of the object that contains the expression
     * @param macro
     *            the macro to be evaluated
     * @param stack
     *            the parent stack or <code>null</code> if none
     * @param cache
     *            the mapping of evaluated macros
     * @param convertTimestamps
     *            <code>true</code> if dates should be converted to Epoch
     * @return a String indicating the contents of the expression
     */
    private static String evaluateMacro(Context context, String objectId, String macro, Stack stack, Map cache, boolean convertTimestamps) throws IllegalArgumentException,
            FrameworkException,
            Exception {
        // Preserve the original macro for the fallback result below.
        String macroOrig = macro;
        // Special handling for parent.
        if (macro.startsWith(ExpressionUtil.OBJECT_PARENT)) {
            String parent = null;
            try {
                // Any lookup failure, as well as a missing parent, is reported as
                // InvalidParentSelect.
                parent = getParentObject(context, objectId);
            } catch (Exception ex) {
            }
            if (parent == null) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.InvalidParentSelect"));
            }
            objectId = parent;
            // Check for additional object selects.
            macro = macro.substring(ExpressionUtil.OBJECT_PARENT.length());
        }
        // Special handling for child objects.
        while (ExpressionUtil.startsWithIgnoreCase(macro, ExpressionUtil.OBJECT_START)) {
            int endOffset = macro.indexOf(ExpressionUtil.OBJECT_END, ExpressionUtil.OBJECT_START.length());
            if (endOffset < 0) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingEndObject"));
            }
            String child = null;
            String expr = macro.substring(ExpressionUtil.OBJECT_START.length(), endOffset);
            try {
                // A child that is missing, ambiguous or fails to look up is reported as
                // InvalidObjectSelect.
                child = getChildObject(context, objectId, expr);
            } catch (Exception ex) {
            }
            if (child == null) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.InvalidObjectSelect"));
            }
            objectId = child;
            // Check for additional object selects.
            macro = macro.substring(endOffset + ExpressionUtil.OBJECT_END.length());
        }
        // Handle the user.
        if (KEY_USER.equalsIgnoreCase(macro)) {
            return context.getUser();
        }
        // Check if the cache contains the specific item.
        if ((cache != null) && cache.containsKey(objectId + '|' + macro.toUpperCase())) {
            return (String) cache.get(objectId + '|' + macro.toUpperCase());
        }
        // Check for object attributes.
        DomainObject object = new DomainObject(objectId);
        // Keyword macros are matched ignoring case and always read from the database; a cache
        // entry under the same key is returned before reaching here.
        if (KEY_TYPE.equalsIgnoreCase(macro)) {
            return object.getType(context);
        } else if (KEY_NAME.equalsIgnoreCase(macro)) {
            return object.getName(context);
        } else if (KEY_REVISION.equalsIgnoreCase(macro)) {
            return object.getRevision(context);
        } else if (KEY_TITLE.equalsIgnoreCase(macro)) {
            return SimulationUtil.getObjectName(context, object);
        } else if (KEY_OWNER.equalsIgnoreCase(macro)) {
            return object.getOwner(context).getName();
        } else if (KEY_MODIFIED.equalsIgnoreCase(macro)) {
            return object.getModified(context);
        } else if (KEY_ORIGINATED.equalsIgnoreCase(macro)) {
            return object.getCreated(context);
        } else if (KEY_DESCRIPTION.equalsIgnoreCase(macro)) {
            return object.getDescription(context);
        } else if (KEY_STATE.equalsIgnoreCase(macro)) {
            return object.getInfo(context, "current");
        }
        if (ExpressionUtil.startsWithIgnoreCase(macro, ExpressionUtil.ATTRIBUTE_START)) {
            // Check for non-selected attributes.
            if (!macro.endsWith(ExpressionUtil.ATTRIBUTE_END)) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingEndAttr"));
            }
            String value = null;
            // Get the attribute.
            try {
                // The attribute name is the text inside "attribute[...]", looked up in the cache
                // under its bare name, with no "attribute[" prefix.
                String attr = macro.substring(ExpressionUtil.ATTRIBUTE_START.length(), macro.length() - 1);
                // Check if the cache contains the specific item.
                if ((cache != null) && cache.containsKey(objectId + '|' + attr.toUpperCase())) {
                    return (String) cache.get(objectId + '|' + attr.toUpperCase());
                }
                // Get the attribute map.
                Map attributes = object.getAttributeMap(context, false);
                // Verify the attribute name.
                if (attributes.containsKey(attr)) {
                    // Get the attribute data.
                    AttributeType type = new AttributeType(attr);
                    type.open(context);
                    // Cannot handle multi-valued attributes.
                    if (type.isMultiVal()) {
                        throw new IllegalArgumentException("");
                    }
                    // Update the value of the attribute.
                    value = (String) attributes.get(attr);
                    String typeStr = type.getDataType(context);
                    // Timestamps are converted to epoch milliseconds only on request. Since
                    // fixTimeStamp returns its input unchanged when parsing fails, a null here
                    // comes only from a null attribute value.
                    if (convertTimestamps && "timestamp".equalsIgnoreCase(typeStr)) {
                        // Convert to Epoch time.
                        value = fixTimeStamp(context, value);
                        if (value == null) {
                            throw new Exception();
                        }
                    }
                }
            } catch (Exception e) {
                // Handle errors with a single message.
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.InvalidAttribute"));
            }
            return value;
        }
        // Check for parameters.
        if (ExpressionUtil.startsWithIgnoreCase(macro, ExpressionUtil.PARAMETER_START)) {
            // Check for non-selected parameter.
            if (!macro.endsWith(ExpressionUtil.PARAMETER_END)) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingEndParam"));
            }
            // Extract the parameter name
            String param = macro.substring(ExpressionUtil.PARAMETER_START.length(), macro.length() - 1);
            // "parameter[]" is rejected explicitly; an empty name would otherwise go to the
            // parameter lookup.
            if (param.length() == 0) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingParam"));
            }
            // Check if the cache contains the specific item.
            if ((cache != null) && cache.containsKey(objectId + '|' + param.toUpperCase())) {
                return (String) cache.get(objectId + '|' + param.toUpperCase());
            }
            // Parameter lookup errors are not caught here and reach the caller unchanged, unlike
            // the fallback lookup below.
            return ParameterUtil.getParameterValue(context, objectId, param, stack);
        }
        // A "select[" macro without a closing "]" does not fail here; it falls through to the
        // parameter fallback below.
        if (ExpressionUtil.startsWithIgnoreCase(macro, ExpressionUtil.SELECT_START) && macro.endsWith(ExpressionUtil.SELECT_END)) {
            String selectValue = null;
            try {
                String selectExpr = macro.substring(ExpressionUtil.SELECT_START.length(), macro.length() - ExpressionUtil.SELECT_END.length());
                // Check if the cache contains the specific item.
                if ((cache != null) && cache.containsKey(objectId + '|' + selectExpr.toUpperCase())) {
                    return (String) cache.get(objectId + '|' + selectExpr.toUpperCase());
                }
                // Receive information based on the select (any object property should
                // work).
                selectValue = object.getInfo(context, selectExpr);
            } catch (Exception e) {
            }
            if (selectValue == null) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.InvalidMacro"));
            }
            return selectValue;
        }
        // Try parameter selection as the last resort.
        String macroVal = null;
        // Unrecognized macros are tried as parameter names; lookup exceptions are swallowed so the
        // text fallbacks below still apply.
        try {
            macroVal = ParameterUtil.getParameterValue(context, objectId, macro, stack);
        } catch (Exception e) {
        }
        if (macroVal != null) {
            return macroVal;
        }
        // Custom check for Run directory.
        if ((macroOrig != null) && macroOrig.equalsIgnoreCase("rundir")) {
            return MACRO_START + macroOrig + MACRO_END;
        }
        // Anything else resolves to the original macro text, including any "../" or "object[...]/"
        // prefix, but without the "${" and "}".
        return macroOrig;
    }

    /**
     * Change the timestamp format to Epoch format.
     * 
     * @param context
     *            the context for this request
     * @param value
     *            the timestamp value
     * @return the Epoch time or the unchanged value if it cannot be parsed
     */
    public static String fixTimeStamp(Context context, String value) {
        // Default value.
        String result = value;
        // A value that DateUtil cannot parse is returned as given, so callers cannot tell an
        // unparsed value from a converted one, except by the digits.
        try {
            // Convert to Epoch time.
            long epoch = DateUtil.parseDate(context, value).getTime();
            result = Long.toString(epoch);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Obtain the id of the object's parent.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the object id
     * @return the id of the object's parent
     */
    private static String getParentObject(Context context, String objectId) throws FrameworkException,
            Exception {
        // The select is "to[<rel>].from.id"; for a simulation activity <rel> is the activity
        // relationship, otherwise it is empty, giving "to[].from.id".
        DomainObject object = new DomainObject(objectId);
        StringBuffer select = new StringBuffer(64);
        select.append("to[");
        if (object.isKindOf(context, SimulationConstants.TYPE_SIMULATION_ACTIVITY)) {
            select.append(SimulationConstants.RELATIONSHIP_SIMULATION_ACTIVITY);
        }
        select.append("].from.");
        select.append("id");
        return object.getInfo(context, select.toString());
    }

    /**
     * Obtain an id of the specified child.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the object id
     * @param names
     *            the qualified child name (type, name, revision)
     * @return the id of the child or <code>null</code> if none or exclusive
     */
    private static String getChildObject(Context context, String objectId, String names) throws FrameworkException,
            Exception {
        // Separate names (if applicable).
        String[] values = names.split(",");
        // names may be "name", "type,name" or "type,name,revision"; four or more parts give no
        // match.
        if (values.length > 3) {
            return null;
        }
        // Get the child type, name and revision.
        String typeName = "*";
        // With a single part the whole trimmed string is the name and any type matches ("*").
        String itemName = names.trim();
        if (values.length > 1) {
            typeName = values[0].trim();
            itemName = values[1].trim();
        }
        String revName = null;
        if (values.length > 2) {
            revName = values[2].trim();
        }
        // Get the object information.
        StringList select = new StringList(4);
        select.add("name");
        select.add(SimulationConstants.SELECT_ATTRIBUTE_TITLE);
        select.add("id");
        select.add("revision");
        // Get related objects.
        StringBuffer rel = new StringBuffer(256);
        rel.append(SimulationUtil.getSchemaProperty(context, "relationship_SimulationActivity"));
        rel.append(',');
        rel.append(SimulationUtil.getSchemaProperty(context, "relationship_SimulationCategory"));
        rel.append(',');
        rel.append(SimulationUtil.getSchemaProperty(context, "relationship_SimulationSubFolder"));
        rel.append(',');
        rel.append(SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Owned"));
        rel.append(',');
        rel.append(SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced"));
        DomainObject object = new DomainObject(objectId);
        // Only objects directly connected through the five simulation relationships, one level
        // deep and in the from direction, are candidates.
        MapList objList = object.getRelatedObjects(context,
                rel.toString(),
                typeName,
                select,
                null,
                false,
                true,
                (short) 1,
                null,
                null,
                0,
                null,
                null,
                null);
        int objCount = objList.size();
        if (objCount <= 0) {
            return null;
        }
        // Retrieve the exclusive match (if any).
        Map dataMap;
        String dataName;
        String objectResult = null;
        for (int i = 0; i < objCount; ++i) {
            dataMap = (Map) objList.get(i);
            // Compare the name.
            dataName = SimulationUtil.getObjectName(dataMap);
            // Names are compared ignoring case against SimulationUtil's object name; the revision,
            // when given, must match exactly.
            if (!itemName.equalsIgnoreCase(dataName)) {
                continue;
            }
            // Check the revision (if specified).
            if ((revName != null) && !revName.equals(dataMap.get("revision"))) {
                continue;
            }
            // Ensure the item is exclusive.
            if (objectResult != null) {
                return null;
            }
            objectResult = (String) dataMap.get("id");
        }
        return objectResult;
    }

    /**
     * Check if the specified string starts with a prefix ignoring the case.
     * 
     * @param value
     *            the string to be checked
     * @param test
     *            the prefix to check
     * @return <code>true</code> if the value starts with the test
     */
    private static boolean startsWithIgnoreCase(String value, String test) {
        // Compares ignoring case without allocating when value is shorter than the prefix.
        int length = test.length();
        if (value.length() < length) {
            return false;
        }
        return value.substring(0, length).equalsIgnoreCase(test);
    }

    /**
     * This method is validate sel element for import process.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the object id
     * @param expression
     *            the expression containing the macro
     * @throws IllegalArgumentException
     * @throws FrameworkException
     * @throws Exception
     */
    public static boolean validateForImport(Context context, String objectId, String expression) throws IllegalArgumentException,
            FrameworkException,
            Exception {
        // An empty expression is valid; text with no macro is reported as invalid.
        if ((expression == null) || "".equals(expression)) {
            return true;
        }
        // Search for the first expression (if any).
        int offset = expression.indexOf(MACRO_START);
        if (offset < 0) {
            return false;
        }
        // Check if the entire element contains the macro.
        return assignValue(context, objectId, expression, "", false);
    }

    //Assigns a new value to the SEL attribute

    /**
     * This method is assign value into the attribute.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the object id
     * @param expression
     *            the expression containing the macro
     * @param value
     *            the value to be assigned
     * @throws IllegalArgumentException
     * @throws FrameworkException
     * @throws Exception
     */
    public static boolean assignValue(Context context, String objectId, String expression, String value) throws IllegalArgumentException,
            FrameworkException,
            Exception {
        return assignValue(context, objectId, expression, value, true);
    }

    /**
     * This method is assign value into the attribute.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the object id
     * @param expression
     *            the expression containing the macro
     * @param value
     *            the value to be assigned
     * @param checkReadOnly
     *            <code>true</code> to assign the value, <code>false</code> to only validate
     * @throws IllegalArgumentException
     * @throws FrameworkException
     * @throws Exception
     */
    public static boolean assignValue(Context context, String objectId, String expression, String value, boolean checkReadOnly) throws IllegalArgumentException,
            FrameworkException,
            Exception {
        return assignValue(context, objectId, expression, value, checkReadOnly, null);
    }

    /**
     * This method is assign value into the attribute.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the object id
     * @param expression
     *            the expression containing the macro
     * @param value
     *            the value to be assigned
     * @param checkReadOnly
     *            <code>true</code> to assign the value, <code>false</code> to only validate
     * @param dataType
     *            the expected data type or <code>null</code> if none
     * @throws IllegalArgumentException
     * @throws FrameworkException
     * @throws Exception
     */
    public static boolean assignValue(Context context, String objectId, String expression, String value, boolean checkReadOnly, String dataType) throws IllegalArgumentException,
            FrameworkException,
            Exception {
        // Search for the first expression (if any).
        int offset = expression.indexOf(MACRO_START);
        if (offset < 0) {
            return false;
        }
        int start = offset + MACRO_START.length();
        offset = expression.indexOf(MACRO_END, start);
        // A missing "}" is an error, but a "}" before the end of the string means the expression
        // is more than one macro and gives false.
        if (offset < 0) {
            throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingEndMacro"));
        }
        // Only the position of the first "}" is checked, so "${x}" must end the expression for it
        // to be assignable.
        if (offset < (expression.length() - 1)) {
            return false;
        }
        // We make sure macro is all what's in the expression.
        // Get the macro.
        String macro = expression.substring(start, offset);
        if (macro.length() == 0) {
            throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingMacro"));
        }
        // Special handling for parent.
        if (macro.startsWith(ExpressionUtil.OBJECT_PARENT)) {
            String parent = null;
            try {
                parent = getParentObject(context, objectId);
            } catch (Exception ex) {
            }
            if (parent == null) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.InvalidParentSelect"));
            }
            objectId = parent;
            // Check for additional object selects.
            macro = macro.substring(ExpressionUtil.OBJECT_PARENT.length());
            // "${../}" names no target after the parent step and is rejected.
            if (macro.length() == 0) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingMacro"));
            }
        }
        // Special handling for child objects.
        while (ExpressionUtil.startsWithIgnoreCase(macro, ExpressionUtil.OBJECT_START)) {
            int endOffset = macro.indexOf(ExpressionUtil.OBJECT_END, ExpressionUtil.OBJECT_START.length());
            if (endOffset < 0) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingEndObject"));
            }
            String child = null;
            String expr = macro.substring(ExpressionUtil.OBJECT_START.length(), endOffset);
            try {
                child = getChildObject(context, objectId, expr);
            } catch (Exception ex) {
            }
            if (child == null) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.InvalidObjectSelect"));
            }
            objectId = child;
            // Check for additional object selects.
            macro = macro.substring(endOffset + ExpressionUtil.OBJECT_END.length());
        }
        // Check if macro is read only.
        if (!checkReadOnly && Arrays.asList(ExpressionUtil.KEY_ReadOnlyMacro).contains(macro.toLowerCase())) {
            if ((dataType == null) || dataType.equalsIgnoreCase("string")) {
                return true;
            } else {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "\r\nError.Expression.InvalidType"));
            }
        }
        // Execute the expression.
        DomainObject object = new DomainObject(objectId);
        // Handle the description.
        if (KEY_DESCRIPTION.equalsIgnoreCase(macro)) {
            // The description is a string, so validation rejects any other expected type.
            if (!checkReadOnly && (dataType != null) && !dataType.equalsIgnoreCase("string")) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "\r\nError.Expression.InvalidType"));
            }
            if (checkReadOnly) {
                object.setDescription(context, value);
            }
            return true;
        }
        // Check for attribute expression.
        if (ExpressionUtil.startsWithIgnoreCase(macro, ExpressionUtil.ATTRIBUTE_START)) {
            // Check for non-selected attributes.
            if (!macro.endsWith(ExpressionUtil.ATTRIBUTE_END)) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingEndAttr"));
            }
            // Get the attribute.
            try {
                String attr = macro.substring(ExpressionUtil.ATTRIBUTE_START.length(), macro.length() - 1);
                // Check if there is in fact an attribute with that name.
                Map attributes = object.getAttributeMap(context, false);
                // An unknown attribute name, matched by exact case, returns false instead of
                // raising an error.
                if (!attributes.containsKey(attr)) {
                    return false;
                }
                AttributeType type = new AttributeType(attr);
                type.open(context);
                // The type check uses the attribute's current value; an empty current value always
                // passes.
                if (!checkReadOnly && (dataType != null) && !(ExpressionUtil.validateExpressionForType(dataType,
                        type.getDataType(),
                        object.getAttributeValue(context, attr)))) {
                    throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.InvalidAttribute"));
                }
                // Cannot handle multi-valued attributes.
                if (type.isMultiVal()) {
                    throw new IllegalArgumentException("");
                }
                // Update only when assigning.
                if (checkReadOnly) {
                    // A numeric value is taken as epoch milliseconds and written in the system
                    // date format, e.g. "0" becomes the start of 1970 in UTC. A non-numeric value
                    // is written as given.
                    if ("timestamp".equalsIgnoreCase(type.getDataType())) {
                        try {
                            long epoch = Long.parseLong(value);
                            Date epochDate = new Date();
                            epochDate.setTime(epoch);
                            value = DateUtil.getSystemDateFormat(context).format(epochDate);
                        } catch (NumberFormatException nfe) {
                            // Not a number so no conversion is needed.
                        }
                    }
                    // Replace the attribute.
                    object.setAttributeValue(context, attr, value);
                }
            } catch (Exception e) {
                // Handle errors with a single message.
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.InvalidAttribute"));
            }
            return true;
        }
        // Check for parameters.
        if (ExpressionUtil.startsWithIgnoreCase(macro, ExpressionUtil.PARAMETER_START)) {
            // Check for non-selected parameter.
            if (!macro.endsWith(ExpressionUtil.PARAMETER_END)) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingEndParam"));
            }
            try {
                // Any failure inside parameter validation, including a type mismatch, is reported
                // as InvalidAttribute.
                String param = macro.substring(ExpressionUtil.PARAMETER_START.length(), macro.length() - 1);
                // Verify the parameter name.
                return validateParam(context, objectId, param, dataType, checkReadOnly);
            } catch (Exception e) {
                // Handle errors with a single message.
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.InvalidAttribute"));
            }
        }
        // A macro without a recognized prefix is treated as a parameter name; false means no such
        // parameter exists.
        return validateParam(context, objectId, macro, dataType, checkReadOnly);
    }

    /**
     * This method is validat parameter value for SEL macro in import process.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the object id
     * @param macro
     *            the parameter name
     * @param dataType
     *            the expected data type or <code>null</code> if none
     * @param checkReadOnly
     *            <code>false</code> to validate the data type
     * @throws IllegalArgumentException
     * @throws FrameworkException
     * @throws Exception
     */
    public static boolean validateParam(Context context, String objectId, String macro, String dataType, boolean checkReadOnly) throws IllegalArgumentException,
            FrameworkException,
            Exception {
        // The parameter name must match exactly as getParameterByName requires; null means the
        // macro names no parameter.
        ParameterAdapter parameter = ParameterUtil.getParameterData(context, objectId).getParameterByName(macro);
        if (null != parameter) {
            // Validate the parameter type.
            if (!checkReadOnly && (dataType != null)) {
                String parameterDataType = parameter.getType();
                if (!(ExpressionUtil.validateExpressionForType(dataType, parameterDataType, parameter.getValue()))) {
                    // A real parameter also satisfies an expected integer or timestamp type,
                    // beyond what validateExpressionForType allows for "real".
                    if (parameterDataType.equalsIgnoreCase("real") && (dataType.equalsIgnoreCase("integer") || dataType.equalsIgnoreCase("timestamp"))) {
                        // Integer and timestamp values are accepted for a real parameter.
                    } else {
                        throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.InvalidAttribute"));
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Tells whether a value of type type_old may be used where type_new is expected. type_old must
     * be one of the lower-case keys exactly; type_new is compared ignoring case. For example an
     * "integer" source is accepted for "timestamp", but a "real" source is not accepted for
     * "integer".
     */
    public static boolean validateExpressionForType(String type_new, String type_old, String value) {
        // An empty or null value fits any type.
        if ((value == null) || "".equals(value)) {
            return true;
        }
        // Validate if the attribute can be used in this place
        Map typeMap = new HashMap();
        String realArray[] = { "real",
                "string" };
        typeMap.put("real", realArray);
        String integerArray[] = { "real",
                "integer",
                "string",
                "timestamp" };
        typeMap.put("integer", integerArray);
        String booleanArray[] = { "boolean",
                "string" };
        typeMap.put("boolean", booleanArray);
        String stringArray[] = { "string" };
        typeMap.put("string", stringArray);
        String timestampArray[] = { "string",
                "timestamp" };
        typeMap.put("timestamp", timestampArray);
        if (typeMap.get(type_old) != null) {
            String[] allowedTypes = (String[]) typeMap.get(type_old);
            for (String allowedType : allowedTypes) {
                if (allowedType.equalsIgnoreCase(type_new)) {
                    return true;
                }
            }
        }
        // An unknown source type, or an upper-case one such as "REAL", is never compatible.
        return false;
    }

    /**
     * This method is validate read-only value during import process.
     * 
     * @param context
     *            the context for this request
     * @param expression
     *            the expression containing the macro
     * @throws IllegalArgumentException
     * @throws FrameworkException
     * @throws Exception
     */
    public static boolean validateReadOnlyMacroForImport(Context context, String expression) throws IllegalArgumentException,
            FrameworkException,
            Exception {
        // Same shape rules as assignValue: a single macro that fills the whole expression, else
        // false, or an error when "}" is missing or the macro is empty.
        if ((expression == null) || "".equals(expression)) {
            return true;
        }
        // Search for the first expression (if any).
        int offset = expression.indexOf(MACRO_START);
        if (offset < 0) {
            return false;
        }
        int start = offset + MACRO_START.length();
        offset = expression.indexOf(MACRO_END, start);
        if (offset < 0) {
            throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingEndMacro"));
        }
        if (offset < (expression.length() - 1)) {
            return false;
        }
        // We make sure macro is all what's in the expression.
        // Get the macro.
        String macro = expression.substring(start, offset);
        if (macro.length() == 0) {
            throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingMacro"));
        }
        // Check if macro is read only.
        if (Arrays.asList(ExpressionUtil.KEY_ReadOnlyMacro).contains(macro.toLowerCase())) {
            return true;
        }
        // Macros referring to object attributes, objects, selects or the description are not read only.
        String tmpMacro = macro.toLowerCase();
        // The lower-cased text is checked, so "Attribute[...]" counts as writable too.
        if (tmpMacro.startsWith(ATTRIBUTE_START) || tmpMacro.startsWith(OBJECT_PARENT) || tmpMacro.startsWith(OBJECT_START) || tmpMacro.startsWith(SELECT_START) || tmpMacro.equalsIgnoreCase(KEY_DESCRIPTION)) {
            return false;
        }
        // Everything else counts as read-only here, including "parameter[...]" and bare parameter
        // names.
        return true;
    }

    /**
     * This method is used to migrate the ICM command related to DAC.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the object id
     * @param expression
     *            the expression containing macros
     * @return a String indicating the contents of the expression
     */
    public static String migrate(Context context, String objectId, String expression) throws Exception {
        // Search for the first expression (if any).
        int offset = expression.indexOf(MACRO_START);
        if (offset < 0) {
            return expression;
        }
        StringBuffer result = new StringBuffer(64);
        int start = 0;
        do {
            // Check if escaped.
            if ((offset > start) && (expression.charAt(offset - 1) == MACRO_ESCAPE)) {
                result.append(expression, start, offset);
                result.append(MACRO_START);
                start = offset + MACRO_START.length();
                offset = expression.indexOf(MACRO_START, start);
                continue;
            }
            // Append any plain text ending at this position.
            if (offset > start) {
                result.append(expression, start, offset);
            }
            // Look for the corresponding end.
            start = offset + MACRO_START.length();
            offset = expression.indexOf(MACRO_END, start);
            // An unterminated macro is rewound to its "${" and the rest of the string is copied
            // unchanged instead of raising an error.
            if (offset < 0) {
                // Keep the unterminated macro as plain text.
                start -= MACRO_START.length();
                break;
            }
            String macro = expression.substring(start, offset);
            // To get the evaluation.
            result.append(MACRO_START);
            result.append(migrateMacro(context, objectId, macro));
            result.append(MACRO_END);
            // Start the next expression search.
            start = offset + MACRO_END.length();
            offset = expression.indexOf(MACRO_START, start);
        } while (offset >= 0);
        // Append the final plain text portion (if any).
        result.append(expression.substring(start));
        return result.toString();
    }

    /**
     * Implement Specific Migration for ICM Activity.
     * 
     * @param context
     *            the context for this request
     * @param objectId
     *            the object id
     * @param macro
     *            the expression containing macros
     * @return a String indicating the contents of the expression
     */
    private static String migrateMacro(Context context, String objectId, String macro) throws Exception {
        // Special handling for parent.
        String key = "";
        // Every leading "../" is resolved here, each one moving one parent up, and is copied into
        // key so the migrated macro keeps the same navigation.
        while (macro.startsWith(ExpressionUtil.OBJECT_PARENT)) {
            String parent = null;
            try {
                parent = getParentObject(context, objectId);
            } catch (Exception ex) {
            }
            if (parent == null) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.InvalidParentSelect"));
            }
            objectId = parent;
            macro = macro.substring(ExpressionUtil.OBJECT_PARENT.length());
            key += OBJECT_PARENT;
        }
        // Special handling for child objects.
        while (ExpressionUtil.startsWithIgnoreCase(macro, ExpressionUtil.OBJECT_START)) {
            int endOffset = macro.indexOf(ExpressionUtil.OBJECT_END, ExpressionUtil.OBJECT_START.length());
            if (endOffset < 0) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.MissingEndObject"));
            }
            String child = null;
            String expr = macro.substring(ExpressionUtil.OBJECT_START.length(), endOffset);
            try {
                child = getChildObject(context, objectId, expr);
            } catch (Exception ex) {
            }
            if (child == null) {
                throw new IllegalArgumentException(SimulationUtil.getI18NString(context, "Error.Expression.InvalidObjectSelect"));
            }
            // key keeps the original "object[...]/" text as written, including its case, while
            // objectId moves to the resolved child.
            key += macro.substring(0, endOffset + ExpressionUtil.OBJECT_END.length());
            objectId = child;
            // Check for additional object selects.
            macro = macro.substring(endOffset + ExpressionUtil.OBJECT_END.length());
        }
        // Check for attributes.
        DomainObject object = new DomainObject(objectId);
        // A bare macro that names an attribute of the resolved object is rewritten as
        // "attribute[name]"; "title" is excluded and left as it is. Anything else passes through
        // unchanged.
        Map attributes = object.getAttributeMap(context, true);
        if (attributes.containsKey(macro) && !"title".equalsIgnoreCase(macro)) {
            macro = "attribute[" + macro + "]";
        }
        // For example "../object[a]/Width" becomes "../object[a]/attribute[Width]" when Width is
        // an attribute of that child.
        return key + macro;
    }
}
