// Stand-in for the host platform: History, one history entry of an object.
package matrix.db;

public class History {
	private final String event, user, time, state, description;

	public History(String event, String user, String time, String state, String description) {
		this.event = event; this.user = user; this.time = time; this.state = state; this.description = description;
	}

	public String getUser() { return user; }
	public String getTime() { return time; }
	public String getDescription() { return description; }
}
