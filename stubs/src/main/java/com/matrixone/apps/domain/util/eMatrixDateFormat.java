// Stand-in for the host platform: the date formats of the object store.
package com.matrixone.apps.domain.util;

import java.text.DateFormat;

import matrix.db.Store;

public class eMatrixDateFormat {
	/** Pattern of dates as the store writes and reads them (originated, modified, date attributes). */
	public static String getEMatrixDateFormat() { return Store.DATE_FORMAT; }

	/** DateFormat style used to show dates. */
	public static int getEMatrixDisplayDateFormat() { return DateFormat.MEDIUM; }
}
