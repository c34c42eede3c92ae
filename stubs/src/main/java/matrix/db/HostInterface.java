// Stand-in for the host platform: the low-level interface of a session.
package matrix.db;

import com.matrixone.jdl.bosBusinessObjectFile;

public class HostInterface {
	HostInterface() { }

	/** A file handle of an object for the file store. */
	public bosBusinessObjectFile allocBusinessObjectFile(Session session, String objectId) { return new bosBusinessObjectFile(); }
}
