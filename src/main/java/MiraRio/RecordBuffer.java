package MiraRio;

import java.io.ByteArrayOutputStream;

/**
 * An OFTP command record being built: fixed-width text fields X(n), numbers 9(n) and raw bytes.
 */
public class RecordBuffer extends ByteArrayOutputStream {
    private final boolean truncate;

    /** With truncate a value longer than its field is cut; without, it is an error. */
    public RecordBuffer(boolean truncate) {
        this.truncate = truncate;
    }

    public void writeText(String text) {
        write(ConfigUtil.toBytes(text));
    }

    /** Writes value left-justified and filled with spaces to width bytes. */
    public void writeField(String value, int width, String label) {
        byte[] bytes = ConfigUtil.toBytes(value);
        if (bytes.length > width && !truncate) {
            throw new IllegalArgumentException(label + " is longer than " + width + " characters: " + value);
        }
        write(bytes, 0, Math.min(bytes.length, width));
        for (int i = bytes.length; i < width; i++) {
            write(' ');
        }
    }

    /** Writes value right-justified and filled with zeros to width digits. */
    public void writeNumber(int value, int width, String label) {
        writeField(String.format("%0" + width + "d", value), width, label);
    }

    public void writeByte(int value) {
        write(value);
    }

    @Override
    public void write(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    /** A two-byte big-endian length. */
    public static int readLength(byte high, byte low) {
        return (high & 0xFF) << 8 | (low & 0xFF);
    }
}
