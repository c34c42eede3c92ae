// Stand-in for the host platform: length-prefixed strings and byte arrays on binary streams.
package com.lanvebex.smaexe.shared.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Each value is written as an int length (-1 for null) followed by its bytes. */
public class SMAExeStreamUtils {
	public static void writeBinary(DataOutput out, byte[] data) throws IOException {
		out.writeInt(data == null ? -1 : data.length);
		if (data != null) out.write(data);
	}

	public static byte[] readBinary(DataInput in) throws IOException {
		int len = in.readInt();
		if (len < 0) return null;
		byte[] data = new byte[len];
		in.readFully(data);
		return data;
	}

	/** One byte per character (ISO-8859-1). */
	public static void writeString(DataOutput out, String s) throws IOException {
		write(out, s, StandardCharsets.ISO_8859_1);
	}

	public static String readString(DataInput in) throws IOException {
		return read(in, StandardCharsets.ISO_8859_1);
	}

	/** UTF-8. */
	public static void writeUnicodeString(DataOutput out, String s) throws IOException {
		write(out, s, StandardCharsets.UTF_8);
	}

	public static String readUnicodeString(DataInput in) throws IOException {
		return read(in, StandardCharsets.UTF_8);
	}

	private static void write(DataOutput out, String s, Charset cs) throws IOException {
		writeBinary(out, s == null ? null : s.getBytes(cs));
	}

	private static String read(DataInput in, Charset cs) throws IOException {
		byte[] data = readBinary(in);
		return data == null ? null : new String(data, cs);
	}
}
