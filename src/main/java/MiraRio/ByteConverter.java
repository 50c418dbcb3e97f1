package MiraRio;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between values and bytes.
 */
class ByteConverter {
    /** The int's four bytes, most significant first. */
    static byte[] toBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** The UTF-8 text of len bytes from off. */
    static String getString(byte[] bytes, int off, int len) {
        return new String(bytes, off, len, StandardCharsets.UTF_8);
    }
}
