package MiraRio;

import java.io.OutputStream;

interface ByteSink
{

    /**
     * Writes bytes from the given buffer.
     */
    void write(byte[] buf, int off, int len);


    /**
     * Current position in the underlying buffer.
     */
    long getPosition();

    /**
     * Sets the current position.
     */
    void setPosition(long pos);

    /**
     * Current size of the data in the underlying buffer.
     */
    long size();

    OutputStream getStream();

}
