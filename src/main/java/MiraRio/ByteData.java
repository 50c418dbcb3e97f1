package MiraRio;

import java.io.ByteArrayOutputStream;

/**
 * A growable run of bytes, such as one upload fragment or a digest.
 */
public class ByteData extends ByteArrayOutputStream {
    public void clear() {
        reset();
    }

    public int length() {
        return size();
    }

    public byte[] getBytes() {
        return toByteArray();
    }
}
