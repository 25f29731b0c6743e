/*
 * Plain stand-in for the platform's DateUtils: null for a blank or unparsable text.
 */
package kd.bos.login.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static Date parseDateTime(String text, String pattern) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException ex) {
            return null;
        }
    }
}
