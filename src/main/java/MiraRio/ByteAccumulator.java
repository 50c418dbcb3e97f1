package MiraRio;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte array.
 */
class ByteAccumulator extends ByteArrayOutputStream {
    byte[] toBytes() {
        return toByteArray();
    }
}
