package MiraRio;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Decodes quoted-printable text (RFC 2045) given in chunks of any size: "=XX" is a byte, "=" at the end of a
 * line is a soft break; an escape cut at the end of a chunk waits for the next one.
 */
class QuotedPrintableCodec {
    private byte[] pending = new byte[0];

    byte[] decode(byte[] buf, int off, int len) {
        byte[] in = Arrays.copyOf(pending, pending.length + len);
        System.arraycopy(buf, off, in, pending.length, len);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            if (in[i] != '=') {
                out.write(in[i++]);
            } else if (i + 1 < in.length && in[i + 1] == '\n') {
                i += 2;
            } else if (i + 2 >= in.length) {
                break;
            } else if (in[i + 1] == '\r' && in[i + 2] == '\n') {
                i += 3;
            } else {
                int hi = Character.digit(in[i + 1], 16);
                int lo = Character.digit(in[i + 2], 16);
                if (hi < 0 || lo < 0) {
                    out.write(in[i++]);
                } else {
                    out.write(hi * 16 + lo);
                    i += 3;
                }
            }
        }
        pending = Arrays.copyOfRange(in, i, in.length);
        return out.toByteArray();
    }
}
