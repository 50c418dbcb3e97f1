/*
 * Holds a constant expression's kind, SQL type and value. The kind is either given, with VARCHAR
 * as the SQL type, or derived from the value.
 */
package MiraRio;

/**
 * The value of a constant expression: its kind (NULL, STRING, NUMBER), its java.sql.Types type and the value.
 */
public class ExpressionValue {
    private final ValueType type;
    private final int sqlType;
    private final Object value;

    public ExpressionValue(ValueType type, String value) {
        this.type = type;
        this.sqlType = java.sql.Types.VARCHAR;
        this.value = value;
    }

    public ExpressionValue(int sqlType, Object value, Object context) {
        // A null value gives NULL and a String gives STRING; anything else, such as an Integer 5,
        // gives NUMBER. The context argument is not read.
        this.type = value == null ? ValueType.NULL : value instanceof String ? ValueType.STRING : ValueType.NUMBER;
        this.sqlType = sqlType;
        this.value = value;
    }

    /**
     * The SQL type comes out as VARCHAR here.
     */
    public static ExpressionValue nullValue() {
        return new ExpressionValue(ValueType.NULL, null);
    }

    public ValueType getType() {
        return type;
    }

    public int getSqlType() {
        return sqlType;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Only a null value yields defaultValue.
     */
    public String asString(String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }
}
