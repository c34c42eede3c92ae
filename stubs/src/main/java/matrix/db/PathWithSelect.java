// Stand-in for the host platform: PathWithSelect, a path with select values.
package matrix.db;

import java.util.List;
import java.util.Map;

public class PathWithSelect extends Path {
	private final Map<String, List<String>> data;

	PathWithSelect(String id, Map<String, List<String>> data) { super(id); this.data = data; }

	public String getSelectData(String select) {
		List<String> v = data.get(select);
		return v == null || v.isEmpty() ? "" : v.get(0);
	}
}
