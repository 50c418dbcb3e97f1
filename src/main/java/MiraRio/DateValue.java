package MiraRio;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A point in time to the millisecond, formatted and parsed with date patterns in UTC and English month names.
 */
class DateValue {
    private final long millis;

    DateValue(long millis) {
        this.millis = millis;
    }

    /** Parses text that must match the pattern exactly. */
    DateValue(String text, String pattern) throws ParseException {
        this(parse(text, new String[] {pattern}, false).getTime());
    }

    long getMillis() {
        return millis;
    }

    String format(String pattern) {
        return formatter(pattern, false).format(new Date(millis));
    }

    /** Parses text with the first of the patterns that matches all of it. */
    static Date parse(String text, String[] patterns, boolean lenient) throws ParseException {
        for (String pattern : patterns) {
            ParsePosition pos = new ParsePosition(0);
            Date date = formatter(pattern, lenient).parse(text, pos);
            if (date != null && pos.getIndex() == text.length()) {
                return date;
            }
        }
        throw new ParseException("Unparseable date: \"" + text + "\"", 0);
    }

    private static SimpleDateFormat formatter(String pattern, boolean lenient) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(lenient);
        return f;
    }
}
