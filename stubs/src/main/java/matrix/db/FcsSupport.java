// Stand-in for the host platform: FcsSupport, checks of the file store.
package matrix.db;

import matrix.util.MatrixException;

public final class FcsSupport {
	private FcsSupport() { }

	/** An object may take files when it exists (no check-in triggers in the stand-in). */
	public static boolean isCheckinEligible(Context context, String objectId, String store) throws MatrixException { return Store.isBusinessObject(objectId); }

	public static boolean isVcCheckinEligible(Context context, String objectId) throws MatrixException { return Store.isBusinessObject(objectId); }

	/** Runs the program named by spec "program:method" with args, returns its String result. */
	public static String invokeJpoFromSpec(Context context, String spec, String[] args) throws MatrixException {
		int c = spec.indexOf(':');
		if (c < 0) throw new MatrixException("Program spec '" + spec + "' is not program:method");
		return JPO.invoke(context, spec.substring(0, c), null, spec.substring(c + 1), args, String.class);
	}
}
