package MiraRio;

import java.io.InputStream;

/**
 * The input side of a component: a stream to read, or data written to it.
 */
public interface StreamInput {
    void setInputStream(InputStream in);

    void writeBuffer(byte[] buffer, int index, int length);
}
