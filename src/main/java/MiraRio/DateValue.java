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
class DateValue implements Comparable<DateValue> {
    private final long millis;

    DateValue(long millis) {
        this.millis = millis;
    }

    /** Parses text that must match the pattern exactly. */
    DateValue(String text, String pattern) throws ParseException {
        this(parse(text, new String[] {pattern}, false).getTime());
    }

    static DateValue fromDate(java.sql.Date date) {
        return new DateValue(date.getTime());
    }

    @Override
    public int compareTo(DateValue other) {
        return Long.compare(millis, other.millis);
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
        return formatter(pattern, lenient, TimeZone.getTimeZone("UTC"));
    }

    static SimpleDateFormat formatter(String pattern, boolean lenient, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(zone);
        f.setLenient(lenient);
        return f;
    }
}
