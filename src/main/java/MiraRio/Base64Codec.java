package MiraRio;

/**
 * Decodes base64 text given in chunks of any size: characters outside the base64 alphabet (line breaks) are
 * skipped, and an incomplete group of four at the end of a chunk waits for the next one.
 */
class Base64Codec {
    private final StringBuilder pending = new StringBuilder();

    byte[] decode(byte[] buf, int off, int len) {
        for (int i = off; i < off + len; i++) {
            char c = (char) (buf[i] & 0xff);
            if (Character.isLetterOrDigit(c) && c < 128 || c == '+' || c == '/' || c == '=') {
                pending.append(c);
            }
        }
        int whole = pending.length() - pending.length() % 4;
        byte[] out = java.util.Base64.getDecoder().decode(pending.substring(0, whole));
        pending.delete(0, whole);
        return out;
    }
}
