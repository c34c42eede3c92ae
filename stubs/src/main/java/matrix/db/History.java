// Stand-in for the host platform: History, one history entry of an object.
package matrix.db;

public class History {
	private final String user;

	public History(String event, String user, String time, String state, String description) {
		this.user = user;
	}

	public String getUser() { return user; }
}
