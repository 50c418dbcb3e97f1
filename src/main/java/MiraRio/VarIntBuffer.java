/*
 * Each instance either writes into its own growing output, read back by toByteArray, or reads the
 * given array forward from pos. The no-argument constructor serves writing only. readVarInt does
 * no bounds check.
 */
package MiraRio;

import java.io.ByteArrayOutputStream;

/**
 * Writes or reads QUIC variable-length integers (RFC 9000 section 16): 1, 2, 4 or 8 bytes, big-endian,
 * with the two top bits of the first byte giving the length.
 */
class VarIntBuffer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final byte[] in;
    private int pos;

    VarIntBuffer() {
        this(BinaryConstants.EMPTY);
    }

    VarIntBuffer(byte[] data) {
        in = data;
    }

    void writeVarInt(long value) {
        if (value < 0 || value >= 1L << 62) {
            throw new IllegalArgumentException("Value out of the variable-length integer range: " + value);
        }
        int len = value < 1 << 6 ? 1 : value < 1 << 14 ? 2 : value < 1 << 30 ? 4 : 8;
        // log2 of len (0 to 3) goes into the top two bits; e.g. 300 needs 2 bytes, and 0x12C |
        // 0x4000 gives 0x41 0x2C.
        value |= (long) Integer.numberOfTrailingZeros(len) << (8 * len - 2);
        for (int i = len - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)));
        }
    }

    long readVarInt() {
        // The top two bits give 1, 2, 4 or 8 bytes, and 0x3f drops them from the value.
        int len = 1 << ((in[pos] & 0xff) >> 6);
        long value = in[pos] & 0x3f;
        for (int i = 1; i < len; i++) {
            value = (value << 8) | (in[pos + i] & 0xff);
        }
        pos += len;
        return value;
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }
}
