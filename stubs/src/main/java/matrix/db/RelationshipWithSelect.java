// Stand-in for the host platform: RelationshipWithSelect, a connection of an expansion with select values.
package matrix.db;

import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * A row of an expansion: the connection and its select values.
 */
public class RelationshipWithSelect extends Relationship {
	private final Map<String, List<String>> relData;
	private final String fromId, toId;

	RelationshipWithSelect(Store.Expansion e, StringList relSelects, Context context) throws MatrixException {
		super(e.relId);
		relData = Store.select(context, e.relId, relSelects);
		fromId = Store.select(context, e.relId, "from.id").get(0);
		toId = Store.select(context, e.relId, "to.id").get(0);
	}

	RelationshipWithSelect(String id, Map<String, List<String>> relData) {
		super(id);
		this.relData = relData;
		fromId = null;
		toId = null;
	}

	public String getSelectData(String select) {
		List<String> v = relData.get(select);
		return v == null || v.isEmpty() ? "" : v.get(0);
	}

	public StringList getSelectDataList(String select) {
		List<String> v = relData.get(select);
		return v == null ? null : new StringList(v);
	}

	@Override
	public BusinessObject getFrom() { return fromId == null ? super.getFrom() : new BusinessObject(fromId); }

	@Override
	public BusinessObject getTo() { return toId == null ? super.getTo() : new BusinessObject(toId); }
}
