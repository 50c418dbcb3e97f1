package MiraRio;

/**
 * Converts a value of a result to the java.sql.Types type a caller asks for.
 */
public interface ValueConverter {
    /** typeInfo: the name of the value's own type (Column.getTypeInfo()). */
    Object convert(Object value, int sqlType, String typeInfo, Object context) throws Exception;

    /** The value as an int (a number, or its text); the default when it is none. */
    static int toInt(Object value, int defaultValue) {
        return value instanceof Number ? ((Number) value).intValue() : ConfigUtil.parseInt(value == null ? null : value.toString(), defaultValue);
    }
}
