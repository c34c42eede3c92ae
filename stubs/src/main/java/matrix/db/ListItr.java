// Stand-in for the host platform: a cursor over a list, the common part of the ...Itr classes.
package matrix.db;

import java.util.List;

class ListItr<T> {
	private final List<T> list;
	int i = -1;

	ListItr(List<T> list) { this.list = list; }

	public boolean next() { return ++i < list.size(); }
	public T obj() { return list.get(i); }
}
