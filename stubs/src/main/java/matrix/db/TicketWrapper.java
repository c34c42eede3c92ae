// Stand-in for the host platform: TicketWrapper, a file-store ticket and the URL to post it to.
package matrix.db;

public class TicketWrapper {
	private final String actionURL, exportString;

	public TicketWrapper(String exportString, String actionURL) { this.exportString = exportString; this.actionURL = actionURL; }

	public String getActionURL() { return actionURL; }
	public String getExportString() { return exportString; }
}
