// Stand-in for the host platform: DateFormatUtil, the platform's date text.
package matrix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatUtil {
	private DateFormatUtil() { }

	/** A date in the store's format ({@link matrix.db.Store#DATE_FORMAT}). */
	public static String formatDate(matrix.db.Context context, Date date) {
		return new SimpleDateFormat(matrix.db.Store.DATE_FORMAT, Locale.US).format(date);
	}
}
