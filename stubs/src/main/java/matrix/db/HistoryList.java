// Stand-in for the host platform: HistoryList, history entries of an object.
package matrix.db;

import java.util.ArrayList;

public class HistoryList extends ArrayList<History> {
}
