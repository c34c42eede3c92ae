// Stand-in for the host platform: a UI component.
package com.matrixone.apps.framework.ui;

import java.util.concurrent.atomic.AtomicLong;

public class UIComponent {
	private static final AtomicLong LAST = new AtomicLong();

	/** A time stamp distinct from every one given before. */
	public static String getTimeStamp() {
		return String.valueOf(LAST.updateAndGet(t -> Math.max(t + 1, System.currentTimeMillis())));
	}
}
