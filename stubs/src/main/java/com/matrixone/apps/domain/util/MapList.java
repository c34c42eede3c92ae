// Stand-in for the host platform: a list of Maps, as query and expand calls return it.
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "serial", "unchecked"})
public class MapList extends ArrayList {
	private final List<String[]> sortKeys = new ArrayList<>();

	public MapList() { super(); }
	public MapList(int size) { super(size); }
	public MapList(Collection c) { super(c); }

	/** Adds a key for {@link #sort()}: direction "ascending"/"descending", type "string", "integer", "real" or "date". */
	public void addSortKey(String key, String direction, String type) { sortKeys.add(new String[] {key, direction, type}); }

	/** Sorts on the sort keys added, in the order they were added. */
	public void sort() {
		Comparator<Object> c = (a, b) -> 0;
		for (String[] k : sortKeys) {
			Comparator<Object> one = (a, b) -> compare(((Map) a).get(k[0]), ((Map) b).get(k[0]), k[2]);
			c = c.thenComparing("descending".equalsIgnoreCase(k[1]) ? one.reversed() : one);
		}
		super.sort(c);
	}

	/** Sorts on one key only (see {@link #addSortKey}). */
	public void sort(String key, String direction, String type) {
		sortKeys.clear();
		addSortKey(key, direction, type);
		sort();
	}

	private static int compare(Object a, Object b, String type) {
		String x = a == null ? "" : a.toString(), y = b == null ? "" : b.toString();
		try {
			if ("integer".equalsIgnoreCase(type) || "real".equalsIgnoreCase(type)) return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
			if ("date".equalsIgnoreCase(type)) {
				java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(eMatrixDateFormat.getEMatrixDateFormat(), java.util.Locale.US);
				return f.parse(x).compareTo(f.parse(y));
			}
		} catch (NumberFormatException | java.text.ParseException e) {
			// not comparable as numbers or dates: compare as text
		}
		return x.compareToIgnoreCase(y);
	}
}
