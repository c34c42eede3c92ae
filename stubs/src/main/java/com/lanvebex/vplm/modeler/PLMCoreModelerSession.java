// Stand-in for the host platform: a modeler session over a user's context.
package com.lanvebex.vplm.modeler;

import matrix.db.Context;

public class PLMCoreModelerSession {
	private final Context context;
	private boolean open;

	public PLMCoreModelerSession(Context context) { this.context = context; }

	public Context getContext() { return context; }

	public void openSession() { open = true; }

	public void closeSession(boolean commit) { open = false; }

	public boolean isOpen() { return open; }
}
