/*
 * Stand-in for the outside SCSP library (no registry serves it): date formatting helpers.
 */
package es.daltatra.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String parseISO8601(Date date) {
		return dateToString(date, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	}

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
