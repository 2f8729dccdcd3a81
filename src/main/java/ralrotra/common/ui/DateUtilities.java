/*
 * Converts a date string from one SimpleDateFormat pattern to another.
 */
package ralrotra.common.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtilities {
	/**
	 * Text that does not match fmtIN throws ParseException to the caller.
	 */
	public static String parseAndFormat(String date, String fmtIN, String fmtOUT) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat(fmtIN);
		Date d = sdf.parse(date);
		SimpleDateFormat df = new SimpleDateFormat(fmtOUT);
		return df.format(d);
	}
}
