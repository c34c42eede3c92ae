// Stand-in for the host platform: transactions and user switching on a Context.
package com.matrixone.apps.domain.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ContextUtil {
	/** User the context is switched to by {@link #pushContext(Context)}: system property matrix.superuser. */
	public static String superUser() { return System.getProperty("matrix.superuser", "User Agent"); }

	private static final Map<Context, Deque<String[]>> PUSHED = new WeakHashMap<>();

	/** Transactions started here: nesting depth per context. One the caller started itself is left to the caller. */
	private static final Map<Context, Integer> OWN = new WeakHashMap<>();

	public static synchronized void startTransaction(Context context, boolean update) throws FrameworkException {
		try {
			if (!context.isTransactionActive()) {
				context.start(update);
				OWN.put(context, 1);
			} else OWN.computeIfPresent(context, (c, d) -> d + 1);
		} catch (MatrixException e) {
			throw new FrameworkException(e);
		}
	}

	public static synchronized void commitTransaction(Context context) throws FrameworkException {
		try {
			Integer d = OWN.remove(context);
			if (d != null && d > 1) OWN.put(context, d - 1);
			else if (d != null && context.isTransactionActive()) context.commit();
		} catch (MatrixException e) {
			throw new FrameworkException(e);
		}
	}

	/** Rolls back the active transaction, if any. */
	public static synchronized void abortTransaction(Context context) {
		OWN.remove(context);
		try {
			if (context.isTransactionActive()) context.abort();
		} catch (MatrixException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void pushContext(Context context) throws FrameworkException { pushContext(context, superUser(), null, null); }

	/** Runs the context as another user until {@link #popContext}; null password/vault keep the current ones. */
	public static void pushContext(Context context, String user, String password, String vault) throws FrameworkException {
		synchronized (PUSHED) {
			PUSHED.computeIfAbsent(context, c -> new ArrayDeque<>())
					.push(new String[] {context.getUser(), context.getPassword(), context.getVault().getName()});
		}
		context.setUser(user);
		if (password != null) context.setPassword(password);
		if (vault != null) context.setVault(vault);
	}

	public static void popContext(Context context) throws FrameworkException {
		String[] prev;
		synchronized (PUSHED) {
			Deque<String[]> d = PUSHED.get(context);
			if (d == null || d.isEmpty()) throw new FrameworkException("No pushed context to pop");
			prev = d.pop();
		}
		context.setUser(prev[0]);
		context.setPassword(prev[1]);
		context.setVault(prev[2]);
	}
}
