/*
 * Writes console diagnostics. It pretty-prints nested maps, lists and string arrays, prints method
 * calls and timestamps, and reads method names from the stack. It also switches MQL tracing on and
 * off through MqlUtil. The dump methods pass an indent level between them: each nested map or list
 * adds one level, and only the top-level call (level 0) ends the line.
 */
package com.lanvebex.smaslm.common.util;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import matrix.db.Context;

public class DebugUtil {

	public static void dumpObject(String name, Object object) {
		dumpObject(System.out, name, object);
	}
	
	public static void dumpObject(PrintStream out, String name, Object object) {
		out.print(name);
		out.print("=");
		dumpObject(out, object, 0);
		out.println();
	}
	
	public static void dumpObject(Object object) {
		dumpObject(System.out, object);
	}
	
	public static void dumpObject(PrintStream out, Object object) {
		dumpObject(out, object, 0);
	}
	
	/**
	 * Level 0 marks the outermost call. Maps and lists recurse at level + 1, so their entries
	 * indent two spaces deeper. The casts are unchecked: map keys are only printed with toString,
	 * and values can be of any type.
	 */
	@SuppressWarnings("unchecked")
	private static void dumpObject(PrintStream out, Object object, int level) {
		
		if (object == null) {
			out.print("<null>");
		} else if (object instanceof String) {
			out.print(object);
		} else if (object instanceof Map) {
			dumpMap(out, (Map<String, Object>)object, level + 1);
		} else if (object instanceof List) {
			dumpList(out, (List<Object>)object, level + 1);
		} else if (object instanceof String[]) {
			String[] array = (String[])object;
			out.print("[");
			for (int index = 0;  index < array.length;  index++) {
				if (index != 0) {
					out.print(",");
				}
				out.print(array[index]);
			}
			out.print("]");
		} else {
			out.print(object);
		}
		
		if (level == 0) {
			out.println();
		}
		
	}
	
	private static void dumpMap(PrintStream out, Map<String, Object> map, int level) {
		if (map.size() == 0) {
			out.print("{}");
			return;
		}
		// The keys are copied into a TreeSet so entries print in sorted order. Keys must therefore
		// be mutually comparable and non-null, or the TreeSet constructor throws.
		Iterator iter = new TreeSet<String>(map.keySet()).iterator();
		boolean firstFlag = true;
		out.println("{");
		while (iter.hasNext()) {
			if (! firstFlag) {
				out.println(",");
			}
			firstFlag = false;
			// Entries indent by two spaces per level, and the closing brace indents one level less
			// so it lines up with its parent. Example: a top-level {a=1} is dumped at level 1 and
			// prints "{", a newline, "  a=1", a newline, then "}".
			for (int i = 0;  i < level;  i++) {
				out.print("  ");
			}
			Object key = iter.next();
			out.print(key.toString());
			out.print("=");
			dumpObject(out, map.get(key), level);
		}
		out.println();
		for (int i = 0;  i < level - 1;  i++) {
			out.print("  ");
		}
		out.print("}");
	}
	
	/**
	 * Uses the same layout as dumpMap but keeps list order and uses parentheses.
	 */
	private static void dumpList(PrintStream out, List<Object> list, int level) {
		if (list.size() == 0) {
			out.print("()");
			return;
		}
		Iterator iter = list.iterator();
		boolean firstFlag = true;
		out.println("(");
		while (iter.hasNext()) {
			if (! firstFlag) {
				out.println(",");
			}
			firstFlag = false;
			for (int i = 0;  i < level;  i++) {
				out.print("  ");
			}
			dumpObject(out, iter.next(), level);
		}
		out.println();
		for (int i = 0;  i < level - 1;  i++) {
			out.print("  ");
		}
		out.print(")");
	}

	public static void printMethod(String methodName, Object... arguments) {
		printMethod(System.out, methodName, arguments);
	}
	
	/**
	 * The caller's stream is wrapped but never closed, since closing the wrapper would close that
	 * stream. Each argument goes on its own tab-indented line: printMethod(out, "f", 1, "x")
	 * writes "f(", then tab-indented "1," and "x", then ")". With no arguments it writes "f()".
	 */
	public static void printMethod(OutputStream out, String methodName, Object... arguments) {
		@SuppressWarnings("resource")
		PrintStream printStream = new PrintStream(out, false).append(methodName).append('(');
		if (arguments == null  ||  arguments.length == 0) {
			// No parameter.
		} else {
			printStream.append("\n\t").append(String.valueOf(arguments[0]));
			for (int i = 1;  i < arguments.length;  i++) {
				printStream.append(",\n\t").append(String.valueOf(arguments[i]));
			}
		}
		printStream.append(")\n").flush();
	}
	
	public static void printCurrentTime(String methodName) {
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
		LocalDateTime now = LocalDateTime.now();
		System.out.println(dtf.format(now));
		System.out.println("###### " + methodName + " ######");
	}
	
	/**
	 * Prints a timestamp, a banner with an empty name, then a second timestamp.
	 */
	public static void printCurrentTime() {
		printCurrentTime("");
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
		LocalDateTime now = LocalDateTime.now();
		System.out.println(dtf.format(now));
	}
	
	/**
	 * Indexes from the bottom of the stack, so level 0 is the outermost frame of the thread, not
	 * the caller. Higher levels move toward the caller. A level at or beyond the stack depth
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String getMethodName(int iLevel) {
		final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		return ste[ste.length - 1 - iLevel].getMethodName();
	}
	
	public static String getMethodName() {
		return getMethodName(0);
	}
	
	public static void printCurrentTimeAndMethodName() {
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
		LocalDateTime now = LocalDateTime.now();
		System.out.println(dtf.format(now));
		// On common JVMs, frame 0 is getStackTrace and frame 1 is this method, so frame 2 is the
		// caller.
		System.out.println("###### " + Thread.currentThread().getStackTrace()[2].getMethodName() + " ######");
	}
	
	/**
	 * Levels "1", "2" and "3" select progressively broader trace types, and the filename is bound
	 * to the $1 placeholder. Any other level leaves the command null.
	 */
	public static String mxtraceOn(Context context, String iLevel, String filename) throws FrameworkException {
		String mql_command = null;
		if (iLevel.equalsIgnoreCase("1")) {
			mql_command = "trace type verbose_origin,mql,sql,trigger filename $1";
		}
		if (iLevel.equalsIgnoreCase("2")) {
			mql_command = "trace type verbose,mql,sql,trigger filename $1";
		}
		if (iLevel.equalsIgnoreCase("3")) {
			mql_command = "trace type verbose,mql,sql,trigger,jpo filename $1";
		}
		
		return MqlUtil.mqlCommand(context, mql_command, true, new String[] {filename});
	}

	/**
	 * The single empty argument is not referenced, because "trace off" has no $1 placeholder.
	 */
	public static String mxtraceOff(Context context) throws FrameworkException {
		return MqlUtil.mqlCommand(context, "trace off", true, new String[] {""});
	}
}
