package MiraRio;

import java.util.HexFormat;

/**
 * Converts a binary value to text: 0x and its bytes in hex (0x0a1b); other values as their text.
 */
public class BinaryToStringConverter implements ValueConverter {
    /** The context has nothing a binary value's text depends on. */
    public BinaryToStringConverter(ConversionContext context) {
    }

    @Override
    public Object convert(Object value, int sqlType, String typeInfo, Object context) {
        return value instanceof byte[] ? "0x" + HexFormat.of().formatHex((byte[]) value) : value == null ? null : value.toString();
    }
}
