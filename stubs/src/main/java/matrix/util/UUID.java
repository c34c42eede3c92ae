// Stand-in for the host platform: UUID, random unique ids.
package matrix.util;

public final class UUID {
	private final java.util.UUID uuid;

	private UUID(java.util.UUID uuid) { this.uuid = uuid; }

	public static UUID randomUUID() { return new UUID(java.util.UUID.randomUUID()); }

	/** 32 hex digits, upper case. */
	public static String getNewUUIDHEXString() { return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase(); }

	@Override
	public String toString() { return uuid.toString(); }
}
