package MiraRio;

/**
 * A constant written in the SQL text; a null value is SQL NULL or DEFAULT (no value given).
 */
public class Literal {
    private final Object value;

    public Literal(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /** The value as an int; the default when it is none or not a number. */
    public int intValue(int defaultValue) {
        return value == null ? defaultValue : ConfigUtil.parseInt(value.toString(), defaultValue);
    }

    public static Literal defaultValue() {
        return new Literal(null);
    }
}
