package MiraRio;

import java.text.SimpleDateFormat;

/**
 * A value of a statement (a literal or a bound parameter); toString() is its text.
 */
public class SqlValue {
    private static final KeyValue FORMAT = new KeyValue("DateFormat", "yyyy-MM-dd'T'HH:mm:ss");
    private final Object value;

    public SqlValue(Object value) {
        this.value = value;
    }

    public Object getObject() {
        return value;
    }

    /** The value as text; a date in the pattern (SimpleDateFormat). */
    public String format(String pattern) {
        return value instanceof java.util.Date ? new SimpleDateFormat(pattern).format(value) : String.valueOf(value);
    }

    /** The setting that holds the date pattern values are formatted with. */
    public static KeyValue getFormatSetting() {
        return FORMAT;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
