// Stand-in for the host platform: StringResource, fills ${KEY} placeholders of a message.
package matrix.util;

public final class StringResource {
	private StringResource() { }

	/** Replaces ${key} by its value for each key/value pair given after the message. */
	public static String format(String message, String... keysAndValues) {
		String s = message;
		for (int i = 0; s != null && i + 1 < keysAndValues.length; i += 2)
			s = s.replace("${" + keysAndValues[i] + "}", String.valueOf(keysAndValues[i + 1]));
		return s;
	}

	/** Replaces ${keys[i]} by values[i]. */
	public static String format(String message, String[] keys, String[] values) {
		String s = message;
		for (int i = 0; s != null && i < keys.length && i < values.length; i++) s = s.replace("${" + keys[i] + "}", String.valueOf(values[i]));
		return s;
	}
}
