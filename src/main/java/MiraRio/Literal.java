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

    public static Literal defaultValue() {
        return new Literal(null);
    }
}
