package MiraRio;

/**
 * Holds a byte buffer together with a position and an offset.
 */
class ByteBufferState
{
    public byte[] data = null;
    public long position = 0;

    public int offset = 0;

    ByteBufferState(byte[] data){ this.data = data; }
}
