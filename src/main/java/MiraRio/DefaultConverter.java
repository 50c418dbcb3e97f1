/*
 * Maps a value to the Java type that a java.sql.Types code asks for. Null stays null, and a value
 * already of the wanted kind is kept; anything else is parsed from its toString text. Types that
 * are not listed come back as text, and a Timestamp among them becomes its ISO instant text.
 */
package MiraRio;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Converts values between text, numbers, booleans and timestamps (ISO 8601 text, as Graph writes them).
 */
public class DefaultConverter implements ValueConverter {
    @Override
    public Object convert(Object value, int sqlType, String typeInfo, Object context) throws Exception {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        switch (sqlType) {
            case Types.BOOLEAN: case Types.BIT:
                // Only "true" in any case, or "1", gives true; any other text, such as "yes" or
                // "0", gives false.
                return value instanceof Boolean ? value : Boolean.valueOf(text.equalsIgnoreCase("true") || text.equals("1"));
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                // A Number is narrowed with intValue, so 3.9 gives 3; text is trimmed first, so "
                // 42 " parses.
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text.trim());
            case Types.BIGINT:
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text.trim());
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text.trim());
            case Types.DECIMAL: case Types.NUMERIC:
                return new BigDecimal(text.trim());
            case Types.TIMESTAMP:
                // OffsetDateTime.parse needs an offset, so text that ends in neither Z nor a
                // ±hh:mm offset gets "Z" added and is read as UTC.
                return value instanceof Timestamp ? value : Timestamp.from(java.time.OffsetDateTime.parse(text.endsWith("Z") || text.matches(".*[+-]\\d\\d:\\d\\d$") ? text : text + "Z").toInstant());
            case Types.DATE:
                // Only the first ten characters, the yyyy-mm-dd part, are read, so a full
                // timestamp text yields its day; shorter text throws.
                return java.sql.Date.valueOf(text.substring(0, 10));
            default:
                // This branch also covers the character types, so a Timestamp sent to a text
                // column becomes its Instant text.
                return value instanceof Timestamp ? ((Timestamp) value).toInstant().toString() : text;
        }
    }
}
