// Stand-in for the host platform: JPO, programs invoked by name through reflection.
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Base64;
import java.util.Properties;

import com.lanvebex.platform.restServices.WebAppClassLoader;

import matrix.util.MatrixException;

/**
 * Runs a program by name: {@code /programs.properties} maps {@code program.method=fqcn} (wins) or
 * {@code program=fqcn}; else the program name is taken as the class name. The class is built with a
 * constructor (Context, String[]) when it has one, else with its no-arg constructor (not for a static
 * method), then the method (Context, String[]) is called, with the class and the thread's context class loader
 * from the applications' {@link WebAppClassLoader}.
 */
public final class JPO {
	private static Properties programs;

	private JPO() { }

	private static synchronized String className(String program, String method) throws MatrixException {
		if (programs == null) {
			Properties p = new Properties();
			try (InputStream in = JPO.class.getResourceAsStream("/programs.properties")) {
				if (in != null) p.load(in);
			} catch (Exception e) {
				throw new MatrixException("Cannot read /programs.properties: " + e.getMessage());
			}
			programs = p;
		}
		String c = programs.getProperty(program + "." + method);
		if (c == null) c = programs.getProperty(program);
		return c == null ? program : c.trim();
	}

	/** Calls program.method(context, args) and returns what it returns. */
	@SuppressWarnings("unchecked")
	public static <T> T invoke(Context context, String program, String[] initArgs, String method, String[] args, Class<T> returnClass) throws MatrixException {
		String cn = className(program, method);
		Thread thread = Thread.currentThread();
		ClassLoader caller = thread.getContextClassLoader();
		try {
			thread.setContextClassLoader(WebAppClassLoader.get());
			Class<?> c = Class.forName(cn, true, WebAppClassLoader.get());
			Method m = c.getMethod(method, Context.class, String[].class);
			Object target = null;
			if (!Modifier.isStatic(m.getModifiers())) {
				Constructor<?> k = null;
				try {
					k = c.getConstructor(Context.class, String[].class);
				} catch (NoSuchMethodException e) {
					target = c.getConstructor().newInstance();
				}
				if (k != null) target = k.newInstance(context, initArgs == null ? new String[0] : initArgs);
			}
			Object r = m.invoke(target, context, args == null ? new String[0] : args);
			if (r != null && returnClass != null && !returnClass.isInstance(r))
				throw new MatrixException("Program '" + program + "' method '" + method + "' returned " + r.getClass().getName() + ", not " + returnClass.getName());
			return (T) r;
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof MatrixException) throw (MatrixException) t;
			MatrixException x = new MatrixException(t.getMessage() == null ? t.toString() : t.getMessage());
			x.initCause(t);
			throw x;
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			throw new MatrixException("Program '" + program + "' (" + cn + ") has no method '" + method + "(Context, String[])'");
		} catch (ReflectiveOperationException e) {
			throw new MatrixException("Cannot run program '" + program + "' method '" + method + "': " + e);
		} finally {
			thread.setContextClassLoader(caller);
		}
	}

	/** Calls program.method(context, args); returns its int result, else 0. */
	public static int invoke(Context context, String program, String[] initArgs, String method, String[] args) throws MatrixException {
		Object r = invoke(context, program, initArgs, method, args, Object.class);
		return r instanceof Integer ? (Integer) r : 0;
	}

	/** Packs a Serializable (a Map ...) into one Base64 element of Java serialization. */
	public static String[] packArgs(Object o) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(b)) {
			out.writeObject(o);
		}
		return new String[] {Base64.getEncoder().encodeToString(b.toByteArray())};
	}

	/** Reverses {@link #packArgs(Object)}. */
	@SuppressWarnings("unchecked")
	public static <T> T unpackArgs(String[] args) throws Exception {
		if (args == null || args.length == 0) throw new MatrixException("No packed arguments");
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(args[0])))) {
			return (T) in.readObject();
		}
	}
}
