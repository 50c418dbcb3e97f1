package MiraRio;

/**
 * A point in time, as milliseconds since 1970 (UTC).
 */
public class TimestampValue implements Comparable<TimestampValue> {
    private final long millis;

    private TimestampValue(long millis) {
        this.millis = millis;
    }

    public TimestampValue(java.util.Date date) {
        this(date.getTime());
    }

    public static TimestampValue now() {
        return new TimestampValue(System.currentTimeMillis());
    }

    public long toMillis() {
        return millis;
    }

    public long toSeconds() {
        return millis / 1000;
    }

    /** The time in the pattern (java.text.SimpleDateFormat) in the time zone (null: the JVM's). */
    public String format(String pattern, java.util.TimeZone zone) {
        return DateValue.formatter(pattern, false, zone == null ? java.util.TimeZone.getDefault() : zone).format(new java.util.Date(millis));
    }

    @Override
    public int compareTo(TimestampValue other) {
        return Long.compare(millis, other.millis);
    }
}
