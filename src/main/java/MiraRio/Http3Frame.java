package MiraRio;

/**
 * An HTTP/3 frame (RFC 9114 section 7): a frame type and its payload bytes, which each kind of frame encodes and decodes.
 */
abstract class Http3Frame {
    protected long type;
    protected byte[] payload = BinaryConstants.EMPTY;

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /** Writes the frame's fields into payload. */
    protected abstract void encodePayload();

    /** Reads the frame's fields from payload. */
    protected abstract void decodePayload();
}
