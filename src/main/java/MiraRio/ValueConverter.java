package MiraRio;

/**
 * Converts a value of a result to the java.sql.Types type a caller asks for.
 */
public interface ValueConverter {
    /** typeInfo: the name of the value's own type (Column.getTypeInfo()). */
    Object convert(Object value, int sqlType, String typeInfo, Object context) throws Exception;
}
