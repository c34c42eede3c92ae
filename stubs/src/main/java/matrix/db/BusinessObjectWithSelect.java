// Stand-in for the host platform: BusinessObjectWithSelect, an object with the values of selects.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

/** getSelectData gives the first value of a select ("" when none), getSelectDataList all its values. */
public class BusinessObjectWithSelect extends BusinessObject {
	private final Map<String, List<String>> data;

	public BusinessObjectWithSelect(String objectId, Map<String, List<String>> data) {
		super(objectId);
		this.data = data == null ? new LinkedHashMap<>() : data;
	}

	public String getSelectData(String select) {
		List<String> v = data.get(select);
		return v == null || v.isEmpty() ? "" : v.get(0);
	}

	public StringList getSelectDataList(String select) {
		List<String> v = data.get(select);
		return v == null ? null : new StringList(v);
	}
}
