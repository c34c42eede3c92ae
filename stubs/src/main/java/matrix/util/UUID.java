// Stand-in for the host platform: UUID, random unique ids.
package matrix.util;

public final class UUID {
	private UUID() { }

	/** 32 hex digits, upper case. */
	public static String getNewUUIDHEXString() { return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase(); }
}
