// Stand-in for the host platform: Context, a logged-in user's session on the in-memory object store.
package matrix.db;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import matrix.util.MatrixException;

/**
 * A session: user name, role, vault, locale, environment variables ({@code set env}/{@code get env}),
 * trace switches and a transaction. {@link #start(boolean)} takes a snapshot of the store,
 * {@link #abort()} puts it back, {@link #commit()} drops it. Nested starts are counted; the outermost
 * commit/abort ends the transaction.
 */
public class Context {
	private String host;
	private String user = "";
	private String password = "";
	private String role = "";
	private String vault = "";
	private String application = "";
	private String protocol = "";
	private Locale locale = Locale.getDefault();
	private boolean connected;
	private int txDepth;
	private Object snapshot;
	private final Map<String, String> env = new HashMap<>();
	private final Set<String> traces = new TreeSet<>();

	private static final ThreadLocal<Context> CURRENT = new ThreadLocal<>();

	/** Creates a session; it becomes the current context of this thread ({@link #getExistingContext()}). */
	public Context(String host) { this.host = host; CURRENT.set(this); }

	/** The context last created on this thread. */
	public static Context getExistingContext() { return CURRENT.get(); }

	public String getHost() { return host; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user == null ? "" : user; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password == null ? "" : password; }
	public String getRole() { return role; }
	public void setRole(String role) { this.role = role == null ? "" : role; }
	public Vault getVault() { return new Vault(vault); }
	public void setVault(String vault) { this.vault = vault == null ? "" : vault; }
	public String getApplication() { return application; }
	public void setApplication(String application) throws MatrixException { this.application = application; }
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	public Locale getLocale() { return locale; }
	public void setLocale(Locale locale) throws MatrixException { this.locale = locale; }
	public Session getSession() { return new Session(this); }

	/** Low-level session interface (file allocation for the file store). */
	public HostInterface getInterface() { return new HostInterface(); }

	public void connect() throws MatrixException {
		if (user.isEmpty()) throw new MatrixException("No user set on the context");
		connected = true;
	}
	public boolean isConnected() { return connected; }
	public void disconnect() throws MatrixException { connected = false; }
	public void close() throws MatrixException { if (txDepth > 0) abort(); connected = false; }
	public void resetContext(String user, String password, String vault) throws MatrixException {
		setUser(user); setPassword(password); setVault(vault);
	}

	public void start(boolean update) throws MatrixException {
		if (txDepth++ == 0) snapshot = Store.snapshot();
	}
	public void commit() throws MatrixException {
		if (txDepth == 0) throw new MatrixException("No transaction active");
		if (--txDepth == 0) snapshot = null;
	}
	public void abort() throws MatrixException {
		if (txDepth == 0) throw new MatrixException("No transaction active");
		txDepth = 0;
		Store.restore(snapshot);
		snapshot = null;
	}
	public boolean isTransactionActive() { return txDepth > 0; }

	/** Environment variables of this session (MQL {@code set env}/{@code get env}). */
	public String getEnv(String name) { return env.get(name); }
	public void setEnv(String name, String value) { env.put(name, value); }
	public void unsetEnv(String name) { env.remove(name); }

	public void setTrace(String type, boolean on) { if (on) traces.add(type); else traces.remove(type); }
	public boolean checkTrace(String type) throws MatrixException { return traces.contains(type); }
	public void printTrace(String type, String text) throws MatrixException { if (checkTrace(type)) System.err.println("[" + type + "] " + text); }
}
