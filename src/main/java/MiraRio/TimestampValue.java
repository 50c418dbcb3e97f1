package MiraRio;

/**
 * A point in time, as milliseconds since 1970 (UTC).
 */
public class TimestampValue {
    private final long millis;

    private TimestampValue(long millis) {
        this.millis = millis;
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
}
