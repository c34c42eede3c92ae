/*
 * Static helpers shared by the simulation code. They turn symbolic schema names into admin names
 * and select expressions, read properties and translated strings from resource bundles, and check,
 * connect and query business objects through DomainObject and MQL. They also build unique names,
 * compare dates and prepare job execution option labels and XML option values. Shared state is
 * limited to lazily built caches (two select expressions and four chooser maps), a byte counter
 * for unique names and a public synchronized map. The lists from createExeLabel and
 * createi18ExeLabels and the key order of createXMLExeLabels line up by position, and
 * updateXmlExeList depends on that alignment.
 */
package com.lanvebex.smaslm.matrix.common;

import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.SimulationContentUtil;
import com.lanvebex.smaslm.matrix.server.SlmUtil;
import com.matrixone.apps.common.SubscriptionManager;
import com.matrixone.apps.common.Workspace;
import com.matrixone.apps.common.WorkspaceVault;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.CacheUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.domain.util.eMatrixDateFormat;
import com.matrixone.apps.framework.ui.UINavigatorUtil;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.Relationship;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.StringResource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Every member is static, so callers reach everything through the class name.
 */
public class SimulationUtil {

	/**
	 * Bundle name passed to EnoviaResourceBundle by getI18NString(Context, String), which every
	 * translation helper here ends up calling.
	 */
	private static final String SMA_SIMULATION_CENTRAL_STRING_RESOURCE = "smaSimulationCentralStringResource";

	/**
	 * Joined with an attribute name, this forms both the property key holding an attribute's range
	 * list (getRangeList) and the translation key of one range value (getI18NRangeValue). For
	 * example, "JobStatus" gives "smaSimulationCentral.Range.JobStatus", and its value "Failed"
	 * gives "smaSimulationCentral.Range.JobStatus.Failed".
	 */
	private static final String SMA_SIMULATION_CENTRAL_RANGE_PREFIX = "smaSimulationCentral.Range.";

	/**
	 * Wrapped by Collections.synchronizedMap, so single get and put calls are synchronized, but a
	 * caller's check-then-put sequence is not atomic. No method in this class reads or writes it.
	 */
	public static Map filterPropertyMap = Collections.synchronizedMap(new HashMap());

	public static void init(Context context) throws FrameworkException {
	}

	/**
	 * Delegates to SimulationContentUtil.isSCEuser with a null second argument.
	 */
	public static boolean checkForLicense(Context context) throws FrameworkException {
		return SimulationContentUtil.isSCEuser(context, null);
	}

	/**
	 * A null or empty id returns false before any object is bound. Otherwise the id is set on a
	 * fresh DomainObject and the checkAccess result is autoboxed into the returned Boolean.
	 */
	public static Boolean checkForReadAccessOnBusinessObject(Context context, String targetId) throws FrameworkException, MatrixException {
		DomainObject slmobject = new DomainObject();

		if (targetId == null || "".equals(targetId)) {
			return false;
		}
		slmobject.setId(targetId);
		//return true: if can view and false:if can not view
		return slmobject.checkAccess(context, (short) 0);
	}

	public static String getSchemaProperty(String schemaDefinition) {
		// A name with no underscore is treated as already resolved and returned as is. A null or
		// empty lookup result also falls back to the input. For example, "Title" comes back
		// untouched, while "attribute_Title" is replaced by its mapped admin name when one exists.
		if (schemaDefinition.indexOf('_') < 0) {
			return schemaDefinition;
		}
		String schemaProperty = PropertyUtil.getSchemaProperty(schemaDefinition);
		if (schemaProperty != null && schemaProperty.length() > 0) {
			return schemaProperty;
		} else {
			return schemaDefinition;
		}
	}

	/**
	 * Resolves each entry through getSchemaProperty(String), keeping both order and size, so index
	 * i of the result matches index i of the input.
	 */
	public static StringList getSchemaProperties(StringList schemaDefinitionList) {
		StringList schemaProrrtyList = new StringList();

		for (Iterator iterator = schemaDefinitionList.iterator(); iterator.hasNext();) {
			String schemaDefinition = (String) iterator.next();
			schemaProrrtyList.add(getSchemaProperty(schemaDefinition));
		}
		return schemaProrrtyList;
	}

	/**
	 * Same underscore shortcut and fallback as the context-free version, but the lookup goes
	 * through the given context.
	 */
	public static String getSchemaProperty(Context context, String schemaDefinition) {
		if (schemaDefinition.indexOf('_') < 0) {
			return schemaDefinition;
		}
		String schemaProperty = PropertyUtil.getSchemaProperty(context, schemaDefinition);
		if (schemaProperty != null && schemaProperty.length() > 0) {
			return schemaProperty;
		} else {
			return schemaDefinition;
		}
	}

	/**
	 * There is no underscore shortcut here. Every name is looked up with the given app and vault,
	 * and an empty or null result returns the input unchanged.
	 */
	public static String getSchemaProperty(Context context, String app, String vault, String schemaDefinition) {
		String schemaProperty = PropertyUtil.getSchemaProperty(context, app, vault, schemaDefinition);
		if (schemaProperty != null && schemaProperty.length() > 0) {
			return schemaProperty;
		} else {
			return schemaDefinition;
		}
	}

	/**
	 * Passing null for app and vault matches the null/null reads in getWorkingFolderOID and
	 * getHomeFolderOID, so the same stored property is removed.
	 */
	public static void removeAdminProperty(Context context, String property) throws FrameworkException {
		PropertyUtil.removeAdminProperty(context, (String) null, (String) null, property);
	}

	/**
	 * An empty stored value is normalized to null. With withCheck, a stored id whose object no
	 * longer exists is cleared from the admin property, so later calls return null without another
	 * existence query. A failure while removing is ignored, and null is still returned.
	 */
	public static String getWorkingFolderOID(Context context, boolean withCheck) throws FrameworkException{
		String workingFolderOID = PropertyUtil.getAdminProperty(context, null, null, "WorkingFolder");
		if(workingFolderOID != null && workingFolderOID.length()==0) workingFolderOID = null;
		if (workingFolderOID != null && withCheck) {
			if (!exists(context, workingFolderOID, true)) {
				workingFolderOID = null;
				try {
					removeAdminProperty(context, "WorkingFolder");
				} catch (Exception ex) { }
			}
		}
		return workingFolderOID;
	}

	/**
	 * Unlike getWorkingFolderOID, this neither checks existence nor turns an empty value into
	 * null; the raw property value is returned.
	 */
	public static String getHomeFolderOID(Context context) throws FrameworkException{
		return PropertyUtil.getAdminProperty(context, null, null, "HomeFolder");
	}

	/**
	 * 引数配列から親IDと子IDを取り出し、接続する。
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public static HashMap connectVaultedObject(Context context, String[] args) throws Exception {
		// args must hold at least two elements: args[0] is the parent vault id and args[1] the
		// child id. A shorter array throws ArrayIndexOutOfBoundsException.
		String parentObjectId = args[0];
		String childObjectId = args[1];
		return connectVaultedObject(context, parentObjectId, childObjectId);
	}

	/**
	 * 指定したObjectVault Objectに指定したObjectを接続する。
	 * @param context
	 * @param parentObjectId
	 * @param childObjectId
	 * @return
	 * @throws Exception
	 */
	public static HashMap connectVaultedObject(Context context, String parentObjectId, String childObjectId)
	throws Exception {
		// There are three outcomes. If either id is null, the map holds only parentId and childId.
		// If the parent is not a workspace vault, null is returned. Otherwise relId is added when
		// a relationship was created.
		HashMap resultMap = new HashMap(1);
		resultMap.put("parentId", parentObjectId);
		resultMap.put("childId", childObjectId);

		if (parentObjectId != null && childObjectId != null) {
			DomainObject vaultObject = new DomainObject(parentObjectId);
			// The type check is exact string equality against the resolved workspace vault type,
			// so objects of a derived type are rejected as well.
			String workspaceVaultsType = SimulationUtil.getSchemaProperty(context, DomainConstants.TYPE_WORKSPACE_VAULT);
			String objectType = vaultObject.getInfo(context, DomainConstants.SELECT_TYPE);
			// add the object only if it is of type Object Vault.
			if (null == objectType || !objectType.equals(workspaceVaultsType)) {
				return null;
			} else {
				String vaultedObjectsRel = SimulationUtil.getSchemaProperty(context, DomainConstants.RELATIONSHIP_VAULTED_OBJECTS);

				// relId is filled with the relationship's name as returned by getName on the
				// DomainRelationship.
				DomainRelationship relObj = vaultObject.addToObject(context, new RelationshipType(vaultedObjectsRel), childObjectId);

				if (relObj != null)
					resultMap.put("relId", relObj.getName());
			}
		}
		return resultMap;
	}

	/**
	 * 指定したテスト関連Objectにシミュレーションを接続する。
	 * @param context
	 * @param parentObjectId
	 * @param childObjectId
	 * @return
	 * @throws Exception
	 */
	public static HashMap connectSimulationToTestCase(Context context, String parentObjectId, String childObjectId)
	throws Exception {
		// Same result contract as connectVaultedObject: a map with the two ids, null for an
		// unsupported parent type, and relId only when a connection was made.
		HashMap resultMap = new HashMap(1);
		resultMap.put("parentId", parentObjectId);
		resultMap.put("childId", childObjectId);

		if (parentObjectId != null && childObjectId != null) {
			DomainObject tmObject = new DomainObject(parentObjectId);
			// The accepted parent types are test case, test execution, task and test method. The
			// comparison is exact equality, so a derived type of any of them returns null.
			String typeTestCase = SimulationUtil.getSchemaProperty(context, "type_TestCase");
			String typeTestExecution = SimulationUtil.getSchemaProperty(context, DomainConstants.TYPE_TEST_EXECUTION);
			String typeVVTasks = SimulationUtil.getSchemaProperty(context, DomainConstants.TYPE_TASK);
			String typeTestMethod = SimulationUtil.getSchemaProperty(context, "type_TestMethod");
			String objectType = tmObject.getInfo(context, DomainConstants.SELECT_TYPE);
			// add the object only if it is of type supported type
			if (null == objectType || !(objectType.equals(typeTestCase)
										|| objectType.equals(typeTestExecution)
										|| objectType.equals(typeVVTasks)
										|| objectType.equals(typeTestMethod))) {
				return null;
			} else {
				String refToRel = SimulationUtil.getSchemaProperty(context, "relationship_ReferencedSimulations");

				DomainRelationship relObj = tmObject.addToObject(context, new RelationshipType(refToRel), childObjectId);

				if (relObj != null)
					resultMap.put("relId", relObj.getName());
			}
		}
		return resultMap;
	}

	/*
	 * select内のattributeを取得する
	 */
	public static String getAttributeSelect(String name) {
		// Wraps the resolved name for use in select lists. For example, a name that resolves to
		// "X" gives "attribute[X]"; an unresolvable name is wrapped as given.
		return "attribute[" + SimulationUtil.getSchemaProperty(name) + "]";
	}

	public static String getAttributeSelect(Context context, String name) {
		return "attribute[" + SimulationUtil.getSchemaProperty(context, name) + "]";
	}

	/**
	 * Builds the select for the from side of a relationship, using the same resolution and
	 * fallback as getAttributeSelect.
	 */
	public static String getFromSelect(String name) {
		return "from[" + SimulationUtil.getSchemaProperty(name) + "]";
	}

	/**
	 * Builds the select for the to side of a relationship, using the same resolution and fallback
	 * as getAttributeSelect.
	 */
	public static String getToSelect(String name) {
		return "to[" + SimulationUtil.getSchemaProperty(name) + "]";
	}

	/**
	 * Built once by the synchronized getter and then reused for the life of the class; later
	 * schema changes are not picked up.
	 */
	private static String UP_TO_DATE_SELECT = null;

	/**
	 * Yields an evaluate expression. When the object has a SimulationStatus relationship, it reads
	 * UpToDateStatus through that relationship; otherwise it reads the object's own UpToDate
	 * attribute. The names are resolved with the context-free lookup.
	 */
	public synchronized static String getUpToDateSelect() {
		if (UP_TO_DATE_SELECT == null) {
			String sRelSimStatus = SimulationUtil.getSchemaProperty("relationship_SimulationStatus");
			String sUpToDateStatus = SimulationUtil.getAttributeSelect("attribute_UpToDateStatus");
			String sUpToDate = SimulationUtil.getAttributeSelect("attribute_UpToDate");
			UP_TO_DATE_SELECT = "evaluate[if from[" + sRelSimStatus + "] then from[" + sRelSimStatus + "]."
							+ sUpToDateStatus + " else " + sUpToDate + "]";
		}
		return UP_TO_DATE_SELECT;
	}

	/**
	 * Same lazy, build-once caching as UP_TO_DATE_SELECT, guarded by its own synchronized getter.
	 */
	private static String UP_TO_DATE_RELATIONSHIP_SELECT = null;

	/**
	 * The expression is true in three cases: the UpToDateRelationship attribute is empty, it
	 * equals 'True', or the relationship is a SimulationInput whose attribute equals the to
	 * object's updatestamp.
	 */
	public synchronized static String getUpToDateRelationshipSelect() {
		if (UP_TO_DATE_RELATIONSHIP_SELECT == null) {
			String sRelSimInput = SimulationUtil.getSchemaProperty("relationship_SimulationInput");
			String sUpToDateRel = SimulationUtil.getAttributeSelect("attribute_UpToDateRelationship");
			UP_TO_DATE_RELATIONSHIP_SELECT = "evaluate[(!" + sUpToDateRel + "!='') || "
								+ sUpToDateRel + "=='True' || (type=='" + sRelSimInput
								+ "' && " + sUpToDateRel + "==to.updatestamp)]";
		}
		return UP_TO_DATE_RELATIONSHIP_SELECT;
	}

	//Property Helpers
	public static String getProperty(Context context, String key) {
		// Returns null when the key is missing or the bundle throws FrameworkException, so every
		// caller must allow for null.
		String property = null;
		try {
			property = EnoviaResourceBundle.getProperty(context, key);
		} catch (FrameworkException e) {
		}
		return property;
	}

	public static boolean getBooleanProperty(Context context, String key) {
		// Boolean.parseBoolean gives true only for a case-insensitive "true"; a missing property
		// (null) or any other text gives false.
		return Boolean.parseBoolean(getProperty(context, key));
	}

	/**
	 * return the comma separated values of a property as a list
	 *
	 * @param context
	 *            context
	 * @param key
	 *            key of the property
	 * @return a values of the property
	 */
	public static StringList getPropertyList(Context context, String key) {
		// Entries are trimmed and inner empty entries are kept, but String.split drops trailing
		// empty ones. For example, "a, b ,c" gives [a, b, c], "a,,b" gives [a, "", b], and "a,b,"
		// gives [a, b]. A missing property gives an empty list.
		StringList values = new StringList();
		String sValues = getProperty(context, key);

		if (sValues != null && !sValues.isEmpty()) {
			String[] array = sValues.split(",");
			for (int i = 0; i < array.length; i++) {
				values.add(array[i].trim());
			}
		}

		return values;
	}

	/**
	 * Get range list
	 * @param attrName　属性名
	 * @return Range値リスト
	 */
	public static StringList getRangeList(Context context, String attrName) {
		// For example, attrName "JobStatus" reads the comma-separated property
		// "smaSimulationCentral.Range.JobStatus".
		StringBuilder key = new StringBuilder();
		key.append(SMA_SIMULATION_CENTRAL_RANGE_PREFIX);
		key.append(attrName);
		return getPropertyList(context, key.toString());
	}

	/**
	 * Check value is in the range list or not.
	 * @param attrName　属性名
	 * @param value Check value
	 * @return true:ValueがRangeリスト内に存在する、false:ValueがRangeリスト内に存在しない
	 */
	public static boolean isThisValidRangeValue(Context context, String attrName, String value) {
		// The match is exact and case-sensitive against the trimmed entries. A missing range
		// property yields an empty list and therefore false.
		StringList rangeList = getRangeList(context, attrName);
		return rangeList.contains(value);
	}

	/**
	 * 翻訳されたRanges値を取得する(リスト)。
	 * @param context
	 * @param valueList Range値リスト
	 * @param attrName　属性名
	 * @return 翻訳後のRange値リスト
	 */
	public static StringList getI18NRangeList(Context context, StringList valueList, String attrName) {
		// A null list gives an empty result. Each value is translated on its own through
		// getI18NRangeValue, in input order.
		StringList retList = new StringList();
		int nSize = valueList != null ? valueList.size() : 0;
		for (int i = 0; i < nSize; i++) {
			String v = (String) valueList.get(i);
			String r = getI18NRangeValue(context, v, attrName);
			retList.add(r);
		}
		return retList;
	}

	/**
	 * 翻訳されたRanges値を取得する。
	 * @param context
	 * @param key Range値
	 * @param attrName　属性名
	 * @return 翻訳後のRange値
	 */
	public static String getI18NRangeValue(Context context, String key, String attrName) {
		// A null or empty value is returned unchanged.
		if (key == null || key.length() == 0) {
			return key;
		}
		// Spaces become underscores to form the key. For example, value "In Work" with attribute
		// "Status" looks up "smaSimulationCentral.Range.Status.In_Work". Without an attribute
		// name, "In_Work" alone is the key.
		String id = key.replace(' ', '_');
		if (attrName != null && attrName.length() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(SMA_SIMULATION_CENTRAL_RANGE_PREFIX);
			sb.append(attrName).append(".").append(id);
			id = sb.toString();
		}
		String defValue = key;
		String ret = getI18NString(context, id);
		// If the lookup hands back the key itself, meaning no translation was found, the original
		// value with its spaces is returned instead of the underscored key.
		if (ret.equals(id)) {
			ret = defValue;
		}
		return ret;
	}

	/**
	 * Uses withCheck false for the MQL call.
	 */
	public static boolean exists(Context context, String oid) {
		return exists(context, oid, false);
	}

	/**
	 * Object存在確認
	 * @param context
	 * @param oid Objectのオブジェクト ID。
	 * @return true:存在する、false:存在しない
	 */
	public static boolean exists(Context context, String oid, boolean withCheck) {
		boolean retval = false;
		try {
			// Uses a parameterized MQL print with the exists select. The output is compared
			// case-insensitively to "true". Any exception, such as a malformed id or a query
			// failure, yields false rather than propagating.
			String ret = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", withCheck, new String[] { oid, "exists" });
			retval = "true".equalsIgnoreCase(ret);
		} catch (Exception e) {
		}
		return retval;
	}

	/**
	 * 翻訳されたString値を取得する(リスト)。
	 * @param context
	 * @param valueList　Value値リスト
	 * @param prefix prefix
	 * @return 翻訳後のValue値リスト
	 */
	public static StringList getI18NStringList(Context context, StringList valueList, String prefix) {
		// Like getI18NRangeList but with an arbitrary prefix. A null list gives an empty result,
		// and order is preserved.
		StringList retList = new StringList();
		int nSize = valueList != null ? valueList.size() : 0;
		for (int i = 0; i < nSize; i++) {
			String v = (String) valueList.get(i);
			String r = getI18NString(context, v, prefix);
			retList.add(r);
		}
		return retList;
	}

	/**
	 * 翻訳されたString値を取得する。
	 * @param context
	 * @param key Value値
	 * @param prefix prefix
	 * @return 翻訳後のValue値
	 */
	public static String getI18NString(Context context, String key, String prefix) {
		if (key == null || key.length() == 0) {
			return key;
		}
		// For example, key "Save As" with prefix "a.b" looks up "a.b.Save_As". There is no check
		// against the built id here, so when nothing is translated the caller gets whatever the
		// inner lookup returns, not the original key.
		String id = key.replace(' ', '_');
		if (prefix != null && prefix.length() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(prefix).append(".").append(id);
			id = sb.toString();
		}
		String ret = key;
		try {
			ret = getI18NString(context, id);
		} catch(Exception x) {
		}
		return ret;
	}

	/**
	 * 翻訳されたString値を取得する。
	 * @param context
	 * @param key Value値
	 * @return 翻訳後のValue値
	 */
	public static String getI18NString(Context context, String key) {
		// On any exception the stack trace is printed and the key itself is returned. The locale
		// comes from the context.
		String retStr = key;
		try {
			retStr = EnoviaResourceBundle.getProperty(context, SMA_SIMULATION_CENTRAL_STRING_RESOURCE, context.getLocale(), key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}

	/**
	 * 翻訳されたString値を取得する。
	 * @param context
	 * @param key Value値
	 * @param namevaluepairs 名前 - 値のペア
	 * @return 翻訳後のValue値
	 */
	public static String getI18NString(Context context, String key, String... namevaluepairs) {
		// Arguments are consumed in name/value pairs. For example, ("TYPE","Part","REV","1") gives
		// names [TYPE, REV] and values [Part, 1], and an odd trailing argument is ignored because
		// len is length / 2. A call with exactly one extra String binds to the (key, prefix)
		// overload instead of this one.
		String retStr = key;
		try {
			retStr = getI18NString(context, key);
			int len = namevaluepairs.length / 2;
			String[] names = new String[len];
			String[] values = new String[len];
			for (int i = 0, j = 0; i < len; ++i, j += 2) {
				names[i] = namevaluepairs[j];
				values[i] = namevaluepairs[j + 1];
			}
			// If formatting throws, the trace is printed and the method returns the untranslated
			// key.
			retStr = StringResource.format(retStr, names, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}

	/**
	 * 翻訳されたString値を取得する。
	 * @param context
	 * @param key Value値
	 * @param args 置換文字列
	 * @return 翻訳後のValue値
	 */
	public static String getI18NString(Context context, String key, Object[] args) {
		String retStr = key;
		try {
			retStr = getI18NString(context, key);
			// MessageFormat replaces numbered placeholders: "{0} of {1}" with ["a","b"] gives "a
			// of b". Single quotes start quoted text, so the {0} in "can't {0}" is not replaced.
			// If formatting throws, the translated but unformatted text is returned.
			retStr = MessageFormat.format(retStr, args);
		} catch (Exception e) {
		}
		return retStr;
	}

	/**
	 * The counter cycles from 1 to 127. Incrementing past 127 wraps the byte to -128, which the
	 * reset turns back into 1.
	 */
	private static byte counter = 0;

	private static final String hyphen = "-";

	/**
	 * Same as getUniqueName(base, null): no text is inserted between the base and the counter.
	 */
	public static String getUniqueName(String base) {
		return getUniqueName(base, null);
	}

	/**
	 * 一意な名前を取得する。
	 * @param base 基底文字列
	 * @param prefix prefix
	 * @return 一意な値
	 */
	public static synchronized String getUniqueName(String base, String prefix) {
		// Synchronized so that concurrent callers never read the same counter value.
		counter += 1;
		if (counter < 0) {
			counter = 1;
		}
		// The result is the base cut to 96 characters, then the prefix, the counter and the
		// current time in milliseconds, with no separators. For example, base "Sim", prefix "-"
		// and counter 5 give "Sim-5" followed by the millisecond digits.
		final int maxBaseLength = 96;
		StringBuilder sb = new StringBuilder(128);
		if (base != null) {
			if (base.length() > maxBaseLength) {
				sb.append(base, 0, maxBaseLength);
			} else {
				sb.append(base);
			}
		}
		if (prefix != null) {
			sb.append(prefix);
		}
		sb.append(counter);
		sb.append(System.currentTimeMillis());
		return sb.toString();
	}

	/**
	 * 複製された名前を取得する。
	 * @param name 基底文字列
	 * @return 複製された名前
	 */
	public static String getCloneName(String name) {
		// A trailing hyphen followed only by digits is stripped before a fresh suffix is added.
		// For example, "Run-12" becomes "Run", "Run-" becomes "Run" because the loop ends at once
		// with s equal to pos, and "Run-a1" is kept whole. The result is then
		// "<name>-<counter><millis>".
		int pos = name.lastIndexOf(hyphen);
		if (pos > -1) {
			int s = name.length() - 1;
			for (; s > pos && Character.isDigit(name.charAt(s)); --s) { }
			if (s == pos) {
				name = name.substring(0, pos);
			}
		}
		return getUniqueName(name, hyphen);
	}

	/**
	 * Select for the Title attribute. It is also the key getObjectName(Map) reads back, so both
	 * must use this same string.
	 */
	public final static String getSelectAttributeTitleString() {
		return SimulationUtil.getAttributeSelect("attribute_Title");
	}

	@Deprecated
	public final static String getSelectAttributeUsageString() {
		return SimulationUtil.getAttributeSelect("attribute_SimulationKind");
	}

	/**
	 * Reads title and name in one query, then lets getObjectName(Map) choose between them.
	 */
	public static String getObjectName(Context context, DomainObject bConObject) throws FrameworkException {
		String sSelectAttributeTitleString = getSelectAttributeTitleString();
		StringList sSelectList = new StringList();
		sSelectList.addElement(sSelectAttributeTitleString);
		sSelectList.addElement("name");

		Map objectInfo = bConObject.getInfo(context, sSelectList);
		return getObjectName(objectInfo);
	}

	/**
	 * The map must have been read with getSelectAttributeTitleString as a select key. A null or
	 * empty title falls back to the "name" entry.
	 */
	public static String getObjectName(Map objectInfo) {
		String objectName = (String) objectInfo.get(getSelectAttributeTitleString());
		if (objectName == null || objectName.length() == 0) {
			objectName = (String) objectInfo.get("name");
		}
		return objectName;
	}

	/**
	 * Wraps the BusinessObject in a DomainObject and uses the title-or-name rule.
	 */
	public static String getObjectName(Context context, BusinessObject bConObject) throws FrameworkException {
		return getObjectName(context, new DomainObject(bConObject));
	}

	public static String formatTNRMessage(Context context, BusinessObject bo, String key) throws FrameworkException, MatrixException {
		// The message is looked up with the session language as the third argument. Its TYPE, NAME
		// and REV placeholders are then filled from getTNR.
		String[] sArr = getTNR(context, bo.getObjectId());

		String msgKey = getI18NString(context, key, context.getSession().getLanguage());
		String formattedString = StringResource.format(msgKey, "TYPE", sArr[0], "NAME", sArr[1], "REV", sArr[2]);

		return formattedString;
	}

	public static String[] getTNR(Context context, String sObjectId) throws FrameworkException, MatrixException {
		// Returns three entries: the type name translated into the session language, a display
		// name, and the revision. All are read in a single getInfo call.
		String language = context.getSession().getLanguage();
		DomainObject dobj = new DomainObject();
		dobj.setId(sObjectId);

		StringList sSelectList = new StringList();
		sSelectList.addElement(DomainConstants.SELECT_TYPE);
		String sAttributeTitle = getSelectAttributeTitleString();
		sSelectList.addElement(sAttributeTitle);
		sSelectList.addElement("name");
		sSelectList.addElement(DomainConstants.SELECT_REVISION);
		// The attribute name is resolved first and then wrapped; getAttributeSelect resolves it
		// again, which leaves it unchanged when the resolved name contains no underscore.
		String entityNameResult = SimulationUtil.getAttributeSelect(context, SimulationUtil.getSchemaProperty(context, "attribute_PLMEntity.V_Name"));
		sSelectList.addElement(entityNameResult);

		Map tnrMap = dobj.getInfo(context, sSelectList);

		int index = 0;
		String[] sArr = new String[3];

		//Type
		String sType = (String)tnrMap.get(DomainConstants.SELECT_TYPE);
		sArr[index++] = UINavigatorUtil.getAdminI18NString("Type", sType, language);

		//Name
		String sTitle = (String)tnrMap.get(sAttributeTitle);
		String sName = (String)tnrMap.get("name");
		String sPlmEntity = (String)tnrMap.get(entityNameResult);
		// Display name precedence: a non-empty Title, then a non-empty PLMEntity V_Name, then the
		// object name.
		if (sTitle != null && sTitle.length() > 0) {
			sArr[index++] = sTitle;
		} else if (sPlmEntity != null && sPlmEntity.length() != 0) {
			sArr[index++] = sPlmEntity;
		}else{
			sArr[index++] = sName;
		}

		//Revision
		sArr[index++] = (String)tnrMap.get(DomainConstants.SELECT_REVISION);

		return sArr;
	}

	/**
	 * 日付の配列から一番後ろの日付を取得する。
	 * @param dateArr 日付の配列
	 * @return 一番後ろの日付のインデックス。解析できない日付がある場合は-1
	 */
	public static int getLastDate(Context context, StringList dateArr) {
		// Returns the index of the latest date. Each entry is tried first with the strict display
		// format and then with the database format. Any entry that neither parses aborts the whole
		// call with -1, and an empty list also gives -1. Equal dates keep the earlier index
		// because after() is strict. For example, [d1, d3, d2] with d3 latest gives 1.
		int ret = -1;
		Date lastDate = null;
		for (int i = 0; i < dateArr.size(); i++) {
			Date date = null;
			String date1 = (String) dateArr.get(i);
			try {
				DateFormat displayDateFormat = DateFormat.getDateInstance(eMatrixDateFormat.getEMatrixDisplayDateFormat(),
						context.getLocale());
				displayDateFormat.setLenient(false);
				date = displayDateFormat.parse(date1);
			} catch (Exception e) {
			}
			if (date == null) {
				try {
					String dbDateFormat = eMatrixDateFormat.getEMatrixDateFormat();
					// parse(String, ParsePosition) returns null instead of throwing on failure,
					// and it accepts text left over after a valid date, so this fallback is less
					// strict than the first format.
					SimpleDateFormat inputDateFormat = new SimpleDateFormat(dbDateFormat, context.getLocale());
					ParsePosition position = new ParsePosition(0);
					date = inputDateFormat.parse(date1, position);
				} catch (Exception e) {
				}
			}
			if (date == null) {
				return -1;
			}
			if (ret == -1) {
				ret = i;
				lastDate = date;
			} else {
				if (date.after(lastDate)) {
					ret = i;
					lastDate = date;
				}
			}
		}
		return ret;
	}

	/**
	 * 指定したリレーションシップで接続されたオブジェクトの接続IDを取得する。
	 * @param oid Objectのオブジェクト ID。
	 * @param relName リレーションシップタイプ名。
	 * @return 接続ID。
	 */
	public static String hasRelationship(Context context, String oid, String relName) throws Exception {

		String relNameStr = relName;
		DomainObject domObj = null;
		StringList objSels = new StringList(1);
		// id[connection] asks the related-object query for the id of the connecting relationship
		// rather than the related object's id, and that id is what is returned.
		objSels.add("id[connection]");
		Map connectionMap = null;

		try {
			domObj = new DomainObject(oid);
			connectionMap = domObj.getRelatedObject(context, relNameStr, true, null, objSels);
		} catch (Exception e) {
		}

		String connectionID = (String) connectionMap.get("id[connection]");
		return connectionID;
	}

	/**
	 * Each key listed in the Intent.Keys property is expanded into a map with Key, Type, Label,
	 * Usage and Discipline. Each value comes from its own property, and only Label is translated.
	 * A missing property leaves null for that entry. Order follows the key list.
	 */
	public static List getVPMObjectIntents(Context context, String oid) throws Exception {
		StringList intentKeys = getPropertyList(context, "smaSimulationCentral.VPM.Intent.Keys");
		List<Map<String, String>> list = new Vector();
		for (final Iterator iter = intentKeys.iterator(); iter.hasNext();) {
			Map<String, String> intent = new HashMap();
			String key = (String)iter.next();
			String type = getProperty(context, "smaSimulationCentral.VPM.Intent.Type." + key);
			String label = getProperty(context, "smaSimulationCentral.VPM.Intent.Label." + key);
			label = getI18NString(context, label);
			String usage = getProperty(context, "smaSimulationCentral.VPM.Intent.Usage." + key);
			String discipline = getProperty(context, "smaSimulationCentral.VPM.Intent.Discipline." + key);
			intent.put("Key", key);
			intent.put("Type", type);
			intent.put("Label", label);
			intent.put("Usage", usage);
			intent.put("Discipline", discipline);
			list.add(intent);
		}
		return list;
	}

	/**
	 * 指定したObjectがPLMエンティティ型かどうか判断する
	 * @param context
	 * @param oid Objectのオブジェクト ID
	 * @return PLMエンティティ型の場合true、それ以外はfalse。
	 */
	public static boolean isVpmObject(Context context, String oid) {
		// isKindOf also accepts subtypes of the PLM entity type. An invalid id or any query error
		// gives false.
		boolean result = false;
		try {
			DomainObject obj = new DomainObject(oid);
			result = obj.isKindOf(context, SimulationConstants.TYPE_PLM_ENTITY);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 要求タイプかどうか判断する。
	 * @param type タイプ
	 * @return 要求タイプの場合true。それ以外はfalse。
	 */
	public static boolean isRequirementType(String type) {
		// The list of the four requirement-related type names is rebuilt on every call. The match
		// is exact, so derived types return false.
		StringList list = new StringList();
		list.add(getSchemaProperty("type_Requirement"));
		list.add(getSchemaProperty("type_TestCase"));
		list.add(getSchemaProperty("type_UseCase"));
		list.add(getSchemaProperty("type_Chapter"));
		return list.contains(type);
	}

	/**
	 * Returns the display name element of getTNR: the title, the PLM entity name or the plain
	 * name.
	 */
	public static String getObjectDisplayName(Context context, String objectID) throws Exception {
		String info[] = new String[3];
		info = getTNR(context, objectID);
		return info[1];
	}

	/**
	 * 指定したパスが絶対パスか確認する。
	 * @param s
	 * @return 絶対パスの場合true。違う場合false。
	 */
	public static boolean isAbsolutePath(String s) {
		// True when the path starts with '/' or '\\' or has a colon as its second character. For
		// example, "/usr", "\\share" and "C:x" are true, while "dir/a" and "" are false.
		if (s == null)
			return false;
		int d = s.indexOf(':');
		int l = s.indexOf('/');
		int w = s.indexOf('\\');

		if (l != 0 && w != 0 && d != 1) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isAbsolutePathForOS(String target, String osType) {
		String[] regexArray_Window = {
						"[A-Za-z]:\\/[^\\/].*",
						"[A-Za-z]:\\\\[^\\\\].*",
						"\\\\{2}\\w.*\\\\{1}\\w.*"
		};

		if (target == null || target.length() == 0) {
			return false;
		}

		if ("linux".equalsIgnoreCase(osType) || "unix".equalsIgnoreCase(osType)) {
			if (target.startsWith("/")) { return true; }
			return false;
		}

		for (int i = 0; i < regexArray_Window.length; i++) {
			if (target.matches(regexArray_Window[i])) {
				return true;
			}
		}
		return false;
	}

	public static boolean specifyExecutionDirectory(Context context) {
		String specifyExecutionDirectory = "";
		try {
			specifyExecutionDirectory = getProperty(context, "smaSimulationCentral.ExecuteJob.SpecifyExecutionDirectory");
			if(specifyExecutionDirectory == null)
				specifyExecutionDirectory = "";
		} catch (Exception e) {
			specifyExecutionDirectory = "";
		}

		return false;
	}

	/**
	 * ファイル/フォルダ名の禁則文字列をチェックする
	 */
	public static boolean checkForNameBadChars(Context context, String slaveHomeDirectory) {

		// The property is a space-separated list of tokens, and any token found as a substring
		// returns true. For example, with list "* ?", "a*b" is true and "ab" is false.
		boolean isFound = false;
		String badChars = getProperty(context, "smaSimulationCentral.String.BadCharList");
		StringTokenizer st = new StringTokenizer(badChars.trim(), " ");
		while (st.hasMoreTokens()) {
			String target = "";
			target = st.nextToken();
			if (slaveHomeDirectory.contains(target)) {
				isFound = true;
				break;
			}
		}
		return isFound;
	}

	/*
	 * タイトル（Title）に禁則文字がある場合はtrueを返す。
	 * 禁則文字リストにシングルクォートを追加してチェックする。
	 */
	public static boolean validateTitle(Context context, String option) throws IllegalArgumentException {
		boolean isFound = false;
		String badChars = getProperty(context, "smaSimulationCentral.String.BadCharList");
		// Appending " '" adds the single quote as one more token. For example, "* ?" becomes the
		// tokens *, ? and ', so a title such as "it's" is rejected while a directory check with
		// the same list would let it pass.
		String badCharsAdd = " '";
		badChars = badChars + badCharsAdd;

		StringTokenizer st = new StringTokenizer(badChars.trim(), " ");
		while (st.hasMoreTokens()) {
			String target = "";
			target = st.nextToken();

			if (option.contains(target)) {
				isFound = true;
				break;
			}
		}
		return isFound;
	}

	public static String getUserData(Context context) {
		String userScripts = "";
		try {
			// Calls the getUserData method of the named program through JPO. A MatrixException
			// from the call leaves the empty string as the result.
			userScripts	=	(String) JPO.invoke(context, "jpo.simulation.SimulationUtil", null, "getUserData", null, String.class);
		} catch (MatrixException e) {

		}
		return userScripts;
	}

	/**
	 * Program form of the user data: the password of the context's session, "" when it has none.
	 */
	public static String getUserData(Context context, String[] args) {
		String password = context.getSession().getPassword();
		return password == null ? "" : password;
	}

	/**
	 * ワークスペースボールトのイベントを発行する。
	 * @param context
	 * @param args
	 * @throws FrameworkException
	 */
	public static void publishWorkspaceVaultEvent(Context context, String args, String attrValue, String attrName) throws FrameworkException {
		// Builds the select "relationship[<ProjectVaults>].from.id", read on the top-level vault
		// to find the owning project.
		String strProjectVaults = PropertyUtil.getSchemaProperty(context, "relationship_ProjectVaults");
		StringBuffer sb = new StringBuffer(64);
		sb.append("relationship[");
		sb.append(strProjectVaults);
		sb.append("].from.id");
		String strProjectId = "";
		String typeProject = PropertyUtil.getSchemaProperty(context, "type_Project");

		try {
			String strWorkspaceId = attrValue;
			// An empty value or the literal text "null" means there is no folder, and nothing is
			// published.
			if (strWorkspaceId == null || "".equals(strWorkspaceId) || "null".equals(strWorkspaceId)) {
				return;
			}
			// If the id is not a workspace vault, the cast fails and the catch below swallows it,
			// so no event is published at all.
			WorkspaceVault workspaceVault = (WorkspaceVault)DomainObject.newInstance(context, strWorkspaceId);
			Workspace workspace = null;
			SubscriptionManager subsMgrForFolder = null;
			StringList slSelects = new StringList(1);
			slSelects.addElement(DomainConstants.SELECT_ID);
			Map topVaultInfoMap = workspaceVault.getTopLevelVault(context, slSelects);

			String strTopVaultId = (String)topVaultInfoMap.get(DomainConstants.SELECT_ID);

			WorkspaceVault topVault = (WorkspaceVault)DomainObject.newInstance(context, strTopVaultId);
			String strId = topVault.getInfo(context, sb.toString());
			DomainObject domObjProject = DomainObject.newInstance(context, strId);
			// Only when the top vault's owner is exactly a Project is a project-level subscription
			// manager prepared. Other owners get the folder event only.
			if (domObjProject.getInfo(context, DomainConstants.SELECT_TYPE).equals(typeProject)) {
				domObjProject = DomainObject.newInstance(context, strId);
				workspace = (Workspace)domObjProject;
				subsMgrForFolder = new SubscriptionManager(workspace);
			}
			SubscriptionManager subsMgrForFolder2 = new SubscriptionManager(
							workspaceVault);
            // "Content Added" is published on the folder only with a non-empty args string, while
            // "Content Removed" carries the folder id. Other event names publish nothing at folder
            // level, but the project event below still fires.
            if ("Content Added".equals(attrName)
            		&& null != args && args.length() > 0 ){
            	subsMgrForFolder2.publishEvent(context, attrName, args);
            }
            else if ("Content Removed".equals(attrName)){
                subsMgrForFolder2.publishEvent(context, attrName, strWorkspaceId);
            }

			// Published after the folder event. Any exception stops publishing at that point
			// silently, so the folder event may go out without the project one.
			if (subsMgrForFolder != null) {
				subsMgrForFolder.publishEvent(context, "Folder Content Modified", strWorkspaceId);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Separate caches for the command map and the string map. Each is built on its first request
	 * and never refreshed.
	 */
	private static HashMap chooserCmdMap = null;
	private static HashMap chooserStrMap = null;

	public static HashMap getChooserMap(Context context, boolean getCmd) {
		if (getCmd) {
			if (chooserCmdMap != null) {
				return chooserCmdMap;
			}
		} else {
			if (chooserStrMap != null) {
				return chooserStrMap;
			}
		}

		// Each entry has the form "type:chooser:command". Missing parts default, so "type_Part"
		// alone maps to "requirementChooser" or "SMAOtherEntities_Search". Types are resolved with
		// the context, and a later entry for the same type overwrites an earlier one.
		StringList sList = FrameworkUtil.split(getProperty(context,"smaSimulationCentral.ReferencedContent.choosers"), ",");
		HashMap chooserMap = new HashMap(sList.size());
		for (int i = 0; i < sList.size(); i++) {
			String[] chooserElement = ((String)sList.get(i)).split(":");
			String type = chooserElement[0].trim();
			String chooseStringRep = chooserElement.length > 1 ? chooserElement[1].trim() : "requirementChooser";
			String command = chooserElement.length > 2 ? chooserElement[2].trim() : "SMAOtherEntities_Search";

			type = getSchemaProperty(context, type);
			if (getCmd) {
				chooserMap.put(type, command);
			} else {
				chooserMap.put(type, chooseStringRep);
			}
		}

		if (getCmd) {
			chooserCmdMap = chooserMap;
		} else {
			chooserStrMap = chooserMap;
		}

		return chooserMap;
	}

	/**
	 * Caches filled together by initChooserMaps and read by getChooserStringMap and
	 * getChooserCommandMap.
	 */
	private static HashMap<String,String> chooserCmdMap_DOWNLOAD = null;
	private static HashMap<String,String> chooserStrMap_DOWNLOAD = null;

	/**
	 * Builds both maps in one pass from the same entries and defaults as getChooserMap, but
	 * resolves types with the context-free lookup. Calling it again replaces both maps.
	 */
	private static void initChooserMaps(Context context) {
		chooserStrMap_DOWNLOAD = new HashMap<String,String>();
		chooserCmdMap_DOWNLOAD = new HashMap<String,String>();

		StringList sList = getPropertyList(context, "smaSimulationCentral.ReferencedContent.choosers");
		for (final Iterator iter = sList.iterator(); iter.hasNext();) {
			String chooserElement = (String)iter.next();
			String[] chooserEArr = chooserElement.split(":");

			String type = getSchemaProperty(chooserEArr[0].trim());
			String chooseStringRep = chooserEArr.length > 1 ? chooserEArr[1].trim() : "requirementChooser";
			String command = chooserEArr.length > 2 ? chooserEArr[2].trim() : "SMAOtherEntities_Search";

			chooserStrMap_DOWNLOAD.put(type, chooseStringRep);
			chooserCmdMap_DOWNLOAD.put(type, command);
		}
	}

	/**
	 * Whichever of the two getters runs first builds both maps, so the other getter finds its map
	 * already set.
	 */
	public static HashMap<String,String> getChooserStringMap(Context context) {
		if (chooserStrMap_DOWNLOAD == null) {
			initChooserMaps(context);
		}
		return chooserStrMap_DOWNLOAD;
	}

	/**
	 * Same lazy build as getChooserStringMap, checked on this getter's own field.
	 */
	public static HashMap<String,String> getChooserCommandMap(Context context) {
		if (chooserCmdMap_DOWNLOAD == null) {
			initChooserMaps(context);
		}
		return chooserCmdMap_DOWNLOAD;
	}

	public static boolean isAdviseAvailable(Context context, String[] argv) {
		try {
			// Reads a version property from a system program via MQL before asking
			// SimulationContentUtil.isAdviseUser. Any failure in either step prints the trace and
			// returns false.
			String lSIMREEIvalueStatus = MqlUtil.mqlCommand(context,
							"print program $1 select $2 dump;", new String[]{
												"eServiceSystemInformation.tcl",
						"property[appVersionSIMREII_AP].value"});

			if (lSIMREEIvalueStatus.length() >= 0) {
				return SimulationContentUtil.isAdviseUser(context, argv);
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isPersonalProj(Context context, String user)throws FrameworkException{
		boolean isPP = false;
		try {
			String strCmd = "list role $1 select $2 dump";
			// The output must be exactly "TRUE" for a true result. Errors are swallowed and give
			// false, so the declared FrameworkException never leaves this method.
			String strValue = MqlUtil.mqlCommand(context, strCmd,new String[] { user, "parent[User Projects]" });
			if(strValue != null && "TRUE".equals(strValue)){
				isPP = true;
			}
		} catch (Exception e) {
		}
		return isPP;
	}

	public static boolean deleteFileFromDO(Context context, String objectID, String format, String fileName) throws Exception {

		// Any null or empty argument returns false without running MQL. Otherwise the file is
		// deleted with a parameterized command, and MQL errors propagate as exceptions.
		if (objectID == null || "".equals(objectID) || format == null || "".equals(format)
						|| fileName == null || "".equals(fileName)) {
			return false;
		}

		StringBuilder sbCommand = new StringBuilder();
		String[] strAry = { objectID, format, fileName };
		sbCommand.append("delete bus $1 format $2 file $3");

		MqlUtil.mqlCommand(context, sbCommand.toString(), strAry);

		return true;
	}

	/**
	 *
	 * 接続先を取り替える時に使用する。
	 *
	 * @param context
	 *            コンテキスト
	 * @param revOID
	 *            改訂ID
	 * @param relName
	 *            接続名
	 * @param pleOID
	 *            新しい接続先
	 * @param nowRelID
	 *            接続ID
	 * @return 結果
	 */

	public static Map connect(Context context, String revOID, String relName, BusinessObject pleOID, String nowRelID) {
		Relationship connectNewRel = null;
		Map returnMap = new HashMap();

		DomainObject domRev;
		try {
			domRev = DomainObject.newInstance(context, revOID);
			// The new relationship is created before the old one is removed. If the disconnect
			// throws, the new connection stays in place while the map reports "noConnectAccess"
			// without newRel.
			connectNewRel = domRev.connect(context, new RelationshipType(relName), true, new DomainObject(pleOID));
			domRev.disconnect(context, new Relationship(nowRelID));
		} catch (FrameworkException e) {
			returnMap.put("message", "noConnectAccess");
			return returnMap;
		} catch (MatrixException e) {
			returnMap.put("message", "noConnectAccess");
			return returnMap;
		}
		returnMap.put("message", "continue");
		returnMap.put("newRel", connectNewRel);
		return returnMap;
	}

	public static String getIdFromName(Context context,String objName, String objType, String vault) throws Exception{

		StringList selectList = new StringList(1);
		selectList.add("id");
		selectList.add("name");
		// Revision "*" returns every revision, and the name argument may match by pattern. The
		// loop therefore keeps only exact name matches, and an id is returned only when exactly
		// one remains. For example, two revisions with the same name give "", as does no match.
		MapList results = DomainObject.findObjects(context, objType, objName, vault, "*", null, null, true, selectList);

		String strOID = "";
		Map matched = null;
		int matchCount = 0;
		for (Iterator iter = results.iterator(); iter.hasNext();) {
			Map map = (Map) iter.next();
			if (objName != null && objName.equals(map.get("name"))) {
				matched = map;
				matchCount++;
			}
		}
		if (matchCount == 1) {
			strOID = (String) matched.get("id");
		}
		return strOID;

	}
	/**
	 * Mutates the parsed message in place. Each Relationship child of the root is resolved from
	 * its relationshipUUID to a simulation object. The object's physical id and V2 id are then
	 * appended as PhysicalID and V2ID child elements before the document is serialized back. For
	 * example, <Relationship relationshipUUID="u"/> gains both child elements.
	 */
	public static String getRelatedObjectInfoFromUUID(Context context, String objectId, String message) throws Exception {
		String relType = getSchemaProperty(context, "relationship_SimulationData");
		Document document = W3CUtil.loadXml(message);
		for (Element relationshipElement : W3CUtil.getChildElements(document.getDocumentElement(),
						"Relationship")) {
			Map attributesMap = W3CUtil.getAttributes(relationshipElement);
			String slaveRelId = (String)attributesMap.get("relationshipUUID");
			String slaveSimId = SlmUtil.getPLMObjectIDfromUUID(context, objectId, slaveRelId, relType, "*", true);

			DomainObject dobj = new DomainObject(slaveSimId);
			String physicalidVal = dobj.getInfo(context, "physicalid");
			String v2intVal = SlmUtil.getV2ID(context, slaveSimId);

			Element physicalId = W3CUtil.newElement(relationshipElement, "PhysicalID");
			Element v2Id = W3CUtil.newElement(relationshipElement, "V2ID");
			W3CUtil.setTextContent(physicalId, physicalidVal);//set Physicalid value to parameter
			W3CUtil.setTextContent(v2Id, v2intVal); //set V2ID value to parameter
		}

		String strXmlMessage = W3CUtil.toString(document);

		return strXmlMessage;
	}

	public static StringList getImageIdName(Context context, String objectId) {
		StringList imageIdName = null;
		try {
			StringList objectSelects = new StringList(1);
			objectSelects.add("id");
			String relType = getSchemaProperty(context, "type_ImageHolder");

			Map resultMap = null;
			DomainObject sourceDomainObject = new DomainObject();
			sourceDomainObject.setId(objectId);
			boolean getTo = false;
			// The pattern comes from the "type_ImageHolder" schema name, and getTo false queries
			// the from side. The first related object's id is read.
			Map imageInfo = sourceDomainObject.getRelatedObject(context, relType, getTo, objectSelects, null);
			if (imageInfo != null) {
				String imageId = (String)imageInfo.get("id");
				if (imageId != null) {
					DomainObject image = new DomainObject();
					image.setId(imageId);
					String physicalId = image.getInfo(context, "physicalid");
					String imageName = image.getInfo(context, "name");
					// The result is [physicalid, name] only when both are found. A missing image,
					// a null value or any exception returns null.
					if (physicalId != null && imageName != null) {
						imageIdName = new StringList(2);
						imageIdName.add(physicalId);
						imageIdName.add(imageName);
					}
				}
			}
		} catch (Exception e) {
		}
		return imageIdName;
	}

	/**
	 * 指定オブジェクトに対して、Ownedドキュメント情報 (Ownedのドキュメント ID、表題 (ドキュメント)) を返却する。
	 * @param mapParam
	 * @param contentInfoList contentList
	 * @return Ownedのドキュメント ID、表題
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public static Map<String, String> findOwnedDocs(Map mapParam, Map<String, MapList> contentInfoList) {
		// Looks up the content rows stored under the object's "id" in the given map and filters
		// them to owned ones.
		return filterOwnedContents(contentInfoList.get((String) mapParam.get("id")));
	}

	/**
	 * 指定オブジェクトに対して、Ownedコンテンツ情報 (Ownedのコンテンツ ID、表題) を返却する。
	 * @param contentInfoList content list
	 * @return Ownedのドキュメント ID、表題
	 */
	public static Map<String, String> filterOwnedContents(MapList contentInfoList) {
		// Keeps rows whose DocContentRel equals the owned-content relationship and maps DocID to
		// DocTitle. A later row with the same DocID overwrites an earlier one. Each row must be a
		// HashMap, or the cast throws.
		Map<String, String> idTitle = new HashMap<>();
		Iterator it = contentInfoList.listIterator();
		while ( it.hasNext() ) {
			HashMap contentInfo = (HashMap) it.next();
			String id = (String) contentInfo.get("DocID");
			String relName = (String) contentInfo.get("DocContentRel");
			String title = (String) contentInfo.get("DocTitle");
			if (SimulationConstants.RELATIONSHIP_SIMULATION_CONTENT_OWNED.equals(relName)) {
				idTitle.put(id, title);
			}
		}
		return idTitle;
	}

	   /**
	    * Labels are position-aligned with createi18ExeLabels and with the key order of
	    * createXMLExeLabels. The legacy entry is inserted before maxbatchsize only when enabled,
	    * in all three, so the alignment holds.
	    */
	   public static List<String> createExeLabel(Context context) {
		 // このメソッドは、ラベル ID を含む、'List' タイプのオブジェクトを返します
		
		 final List<String> exeLabelNames = new LinkedList<String>();		 
		
		 final Map<String, Object> paramMap = new HashMap<String, Object>();
		 
		 paramMap.put("paramMap", new HashMap<String, String>());
		 // show and hide a legacy import/export option
		 final boolean legacyImportExportEnabled = isLegacyImportExportEnabled(context);
		
		 exeLabelNames.add("Cleanup");
		 exeLabelNames.add("SkipActivity");
		 exeLabelNames.add("MonitorFiles");
		 exeLabelNames.add("FastFlow");
		 exeLabelNames.add("OperatingSystem");
		 exeLabelNames.add("StationName");
		 exeLabelNames.add("Custom");
		 exeLabelNames.add("Group");
		 exeLabelNames.add("CosimGroup");
		 exeLabelNames.add("drmMode");
		 exeLabelNames.add("JobName");
		 exeLabelNames.add("JobGroup");
		 exeLabelNames.add("Hosts");
		 exeLabelNames.add("CPUs");
		 exeLabelNames.add("Resources");
		 exeLabelNames.add("BeginTime");
		 exeLabelNames.add("EndTime");
		 exeLabelNames.add("RunTimeLimit");
		 exeLabelNames.add("AdditionalBsubArguments");
		 exeLabelNames.add("ExclusiveExecution");
		 exeLabelNames.add("MaxRunTime");
		 exeLabelNames.add("saveIterationHistory");
		 if (legacyImportExportEnabled) {
			  exeLabelNames.add("legacyImportExport");
		 }
		 exeLabelNames.add("maxbatchsize");
		 
		 return exeLabelNames;
	}
	
   /**
    * Resource key names in the same positions as createExeLabel. For example, index 1 "Disable"
    * pairs with "SkipActivity", and the legacy key appears under the same condition.
    */
   public static List<String> createi18ExeLabels(Context context) {
		 // このメソッドは、i18n リソース・キー名を含む、'List' タイプのオブジェクトを返します
		
		final List<String> i18NExeLabels = new LinkedList<String>();
	      final Map<String, Object> paramMap = new HashMap<String, Object>();
		
	      paramMap.put("paramMap", new HashMap<String, String>());
		 
   
	      final boolean legacyImportExportEnabled = isLegacyImportExportEnabled(context);
		
	      i18NExeLabels.add("Cleanup");
	      i18NExeLabels.add("Disable");
	      i18NExeLabels.add("MonitorFiles");
	      i18NExeLabels.add("FastFlow");
	      i18NExeLabels.add("operatingSystem");
	      i18NExeLabels.add("stationName");
	      i18NExeLabels.add("others");
	      i18NExeLabels.add("groups");
	      i18NExeLabels.add("cosimgroup");
	      i18NExeLabels.add("drm");
	      i18NExeLabels.add("jobName");
	      i18NExeLabels.add("jobGroup");
	      i18NExeLabels.add("hosts");
	      i18NExeLabels.add("cpu");
	      i18NExeLabels.add("resources");
	      i18NExeLabels.add("beginTime");
	      i18NExeLabels.add("endTime");
	      i18NExeLabels.add("runTimeLimit");
	      i18NExeLabels.add("additionalBsubArgs");
	      i18NExeLabels.add("exclusiveExec");
	      i18NExeLabels.add("MaxRunTime");
	      i18NExeLabels.add("saveIterationHistory");
	      if (legacyImportExportEnabled) {
	        	i18NExeLabels.add("legacyExportImport");
	      }
	      i18NExeLabels.add("MaxBatchSize");
		
	      return i18NExeLabels;
   }
   
   public static Map<String, String> createXMLExeLabels(Context context) {
		 // このメソッドは、XML ラベル名を含む、'Map' タイプのオブジェクトを返します
	      final Map<String, String> xmlExeLabels = new LinkedHashMap <String, String>();		
		 
	      final Map<String, Object> paramMap = new HashMap<String, Object>();
		
	      paramMap.put("paramMap", new HashMap<String, String>());
	      final boolean legacyImportExportEnabled = isLegacyImportExportEnabled(context);
		
	      // Alignment by index: Cleanup maps to keepdirtype, SkipActivity to isExecutable, and
	      // CPUs at index 13 to numprocs with default "0". Index 21, saveIterationHistory, lines
	      // up with noPermitParamSaveToDB.
	      xmlExeLabels.put("keepdirtype", "1");
	      xmlExeLabels.put("isExecutable", "true");
	      xmlExeLabels.put("monitorFiles", "false");
	      xmlExeLabels.put("isFastflowEnabled", "false");
	      xmlExeLabels.put("OS", "");
	      xmlExeLabels.put("Host", "");
	      xmlExeLabels.put("Others", "");
	      xmlExeLabels.put("Group", "");
	      xmlExeLabels.put("CosimGroup", "");
	      xmlExeLabels.put("drmMode", "fiper");
	      xmlExeLabels.put("jobname", "");
	      xmlExeLabels.put("jobgroup", "");
	      xmlExeLabels.put("hosts", "");
	      xmlExeLabels.put("numprocs", "0");
	      xmlExeLabels.put("resources", "");
	      xmlExeLabels.put("begintime", "");
	      xmlExeLabels.put("endtime", "");
	      xmlExeLabels.put("runlimit", "");
	      xmlExeLabels.put("otherargs", "");
	      xmlExeLabels.put("exclusive", "false");
	      xmlExeLabels.put("timeout", "");

	      // Avoid full export and import for large data
	      xmlExeLabels.put("noPermitParamSaveToDB", "true");
		
	      if (legacyImportExportEnabled) {
	        	xmlExeLabels.put("legacyExportImport", "false");
	      }
	      xmlExeLabels.put("maxbatchsize", "4");
	      return xmlExeLabels;
   }
   
   public static Map<String, String> updateXmlExeList(Map<String, String> xmlexeLabels, List<String> exeList, com.matrixone.jdom.Element jobDefElement) {
		// The key order is copied once so that label i from exeList is written under XML key i.
		final List<String> xmlexeLabelKeys = new ArrayList<String>(xmlexeLabels.keySet());
		
		// The input map itself is updated and returned; no copy is made.
		Map<String, String> updatedExeLabels = xmlexeLabels;
		
		for (int i = 0; i < exeList.size(); i ++) {
			
			com.matrixone.jdom.Element optionElement = null;
			
			// With create true, every label with no "E" option in the job definition gets an empty
			// option element appended. That element has no value child, so its default stays in
			// the map, but the job definition is still changed.
			optionElement = SimulationUtil.getXmlOption(jobDefElement, "E", (String)exeList.get(i), true);
			if (optionElement != null) {
				 com.matrixone.jdom.Element optionValueElement = optionElement.getChild("value");
				
				 if (optionValueElement != null) {
					  updatedExeLabels.put(xmlexeLabelKeys.get(i), optionValueElement.getText());
				 }
			}
		}
		return updatedExeLabels;
  }
   
  /**
   * Returns the first child option whose type matches and whose name matches, or any option of
   * that type when name is null. With create set, a new option carrying the type and name
   * attributes is appended and returned. A null job definition returns null without creating
   * anything.
   */
  public static com.matrixone.jdom.Element getXmlOption(com.matrixone.jdom.Element jobDefElement, String type, String name, boolean create) {
		 
		 if (jobDefElement == null) { return null; }
		 
		 List optionList = jobDefElement.getChildren("option");
		 
		 for (final Iterator oIter = optionList.iterator(); oIter.hasNext();) {
			  com.matrixone.jdom.Element optElement = (com.matrixone.jdom.Element) oIter.next();
			  
			  if (type.equals(optElement.getAttributeValue("type"))) {
				   
				   if (name != null) {
						if (name.equals(optElement.getAttributeValue("name"))) {
							 return optElement;
						}
				   } else {
						return optElement;
				   }
			  }
		 }
		 
		 if (create) {
			  com.matrixone.jdom.Element newElement = new com.matrixone.jdom.Element("option");
			  newElement.setAttribute("type", type);
			  newElement.setAttribute("name", name);
			  jobDefElement.addContent(newElement);
			  return newElement;
		 }
		 return null;
	}
  
  public static String errorMsgForJobFailed(Context context) {
		 
		 // Translates the Failed range value of JobStatus through the same string bundle as the
		 // other lookups.
		 return getI18NString(context, "smaSimulationCentral.Range.JobStatus.Failed");
	 }
  
  /**
	 * ユーザごとのキャッシュからCOSサーバ名を取得します。
	 * 指定した文字列が空でない場合はキャッシュを上書きします。
	 * @param context
	 * @param sCosServerName
	 * @return
	 * @throws FrameworkException
	 */
  public static String getCosServerName(Context context, String sCosServerName) throws FrameworkException{
		// Spaces in the user name become underscores in the per-user cache key. For example, user
		// "user one" uses "COS_SERVER_NAMEuser_one".
		String user = context.getUser();
		user = user.replaceAll(" ", "_");
		
		// A non-empty argument is stored and also returned. An empty or null argument reads the
		// cache instead and yields "" when nothing is cached.
		if(null != sCosServerName && sCosServerName.length() != 0){
			CacheUtil.setCacheObject(context,"COS_SERVER_NAME"+user,sCosServerName);
		}else{
			sCosServerName = (String)CacheUtil.getCacheObject(context,"COS_SERVER_NAME"+user);
			if(null == sCosServerName || sCosServerName.length() == 0 ){
				return "";
			}
		}
		
		return sCosServerName;
	}
  
  /**
   * クラウドであるかどうかを判断します。
   * クラウドであればtrue、オンプレであればfalseを返します。
   * @param context
   * @return boolean
   * @throws FrameworkException
   */
   public static boolean isCloud(Context context) throws FrameworkException{
	   // A non-empty PodDefinitionName environment property means cloud. A missing or empty one
	   // means on-premise.
	   String sCompositeEnvVariable = PropertyUtil.getEnvironmentProperty(context, "PodDefinitionName");
	   return (null != sCompositeEnvVariable && !sCompositeEnvVariable.equals(""))?true:false;
   }
   
   /**
    * CSRFトークンを取得します。
    * @param requestParam リクエスト
    * @return String
    */
   public static String getCSRFTkFromHeader(HttpServletRequest requestParam) {
       // Reads the ENO_CSRF_TOKEN request header. An empty header is reported as null, the same as
       // a missing one.
       String strCSRFTokenName  = "ENO_CSRF_TOKEN";
       
       final String strCSRFTokenValue = requestParam.getHeader(strCSRFTokenName);
       
       if( strCSRFTokenValue != null && !strCSRFTokenValue.isEmpty() ){
           return strCSRFTokenValue;
       }
       return null;
   }

   
   /**
    * ジョブ（オブジェクト）から要求COSサーバを取得します。
    * @param context
    * @param sJobObjectID
    * @return String
    */
   public static String getCosServerFromJob(Context context, String sJobObjectID)throws Exception{

		 // The job's Definition attribute is parsed as XML, and the root's CosServer attribute is
		 // returned. Standard DOM getAttribute gives "" when the attribute is absent, and a null
		 // parse result also gives "".
		 String cosServer = "";
		 DomainObject domJob = new DomainObject(sJobObjectID);
		 String attrDef = domJob.getAttributeValue(context, getSchemaProperty(context, "attribute_Definition"));
		 Document xml = W3CUtil.loadXml(attrDef);
		 if(xml != null){
			 cosServer = xml.getDocumentElement().getAttribute("CosServer");
		 }
		 return cosServer;
	}
   
   public static String getDerivativeTypes(Context context, String Type) throws FrameworkException {
		// Uses a parameterized MQL print for the type's derivatives, with the type itself
		// appended. For example, derivatives "A,B" of "T" give "A,B,T", while no derivatives give
		// ",T".
		String command = "print type $1 select $2 dump";
		StringBuilder sb = new StringBuilder();
		sb.append(command);

		String derivativeTypes = MqlUtil.mqlCommand(context, sb.toString(), new String[]{ Type , "derivative" });

		return derivativeTypes + "," + Type;
	}
   
   /**
	 * 'smaSimulationCentral.ExecutionOptions.showLegacyImportExport'プロパティの結果に
	 * 基づき、ジョブ実行ダイアログの上に最上のレガシーインポート/エクスポート・ラジオ・ボタンが表示されること
	 * isLegacyImportExportEnabledは、このオプション表示を合図します。
	 *  プロパティ値の'False'はレガシーインポート/エクスポートは利用できない場合とレガシーインポート/エクスポートが利用可能の場合は'True'の値を表示します。
	 * @param context
	 * @return - レガシーインポート/エクスポートが利用可能のダイアログ表示と外部の場合'true'ダイアログ表示の'false'
	 */
public static boolean isLegacyImportExportEnabled(Context context) {
		
		// Any value other than "false", in any case, enables the option, including an empty
		// string. A missing property makes getProperty return null, the call on it throws, and the
		// catch returns false, so absent means disabled.
		try {
			if (!getProperty(context,"smaSimulationCentral.ExecutionOptions.showLegacyImportExport").equalsIgnoreCase("false")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

/**
 * Each map becomes one JSON object, and its keys are converted with toString. A null value becomes
 * "". A value whose text contains '[' anywhere is handed to the JSONArray parser instead of being
 * stored as a string.
 */
public static String mapListToJSONArray(MapList mapList) throws MatrixException {
        Iterator iterator = mapList.iterator();
        JSONArray jsonArray = new JSONArray();
        while (iterator.hasNext()) {
            Map map = (Map) iterator.next();
            Iterator<Map.Entry<Object,Object>> mapIter = map.entrySet().iterator();
            JSONObject json = new JSONObject();
            while (mapIter.hasNext()) {
                Map.Entry<Object,Object> entry = (Map.Entry<Object,Object>)mapIter.next();
                String key = entry.getKey().toString();
                if(entry.getValue()!=null) {
                    if(entry.getValue().toString().contains("[")) {
                        json.put(key, new JSONArray(entry.getValue().toString()));

                    } else {
                    	json.put(key, entry.getValue().toString());
                    }
                } else {
                	json.put(key, "");
                }
            }
            jsonArray.put(json);
        }
        return jsonArray.toString();
    }
}
