// Stand-in for the host platform: the session details of a Context.
package matrix.db;

public class Session {
	private final Context context;

	Session(Context context) { this.context = context; }

	public String getUserName() { return context.getUser(); }
	public String getPassword() { return context.getPassword(); }
	public String getVault() { return context.getVault().getName(); }
	public String getLanguage() { return context.getLocale().getLanguage(); }
	public String getConnectString() { return context.getHost(); }
}
