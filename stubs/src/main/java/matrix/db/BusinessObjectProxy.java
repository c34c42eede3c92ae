// Stand-in for the host platform: BusinessObjectProxy, names a file of an object for the file store.
package matrix.db;

public class BusinessObjectProxy {
	private final String oid, format, fileName;

	public BusinessObjectProxy(String oid, String format, String fileName) { this(oid, format, fileName, false, true); }

	public BusinessObjectProxy(String oid, String format, String fileName, boolean append, boolean lock) {
		this.oid = oid; this.format = format; this.fileName = fileName;
	}

	public String getOID() { return oid; }
	public String getFormat() { return format; }
	public String getFileName() { return fileName; }
	/** Version-control index: the stand-in's file store has none (0). */
	public int getVcIndex() { return 0; }
}
