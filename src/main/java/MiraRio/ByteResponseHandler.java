package MiraRio;

/**
 * Keeps the body of a response as bytes.
 */
public class ByteResponseHandler {
    private byte[] bytes;

    public void handleResponse(byte[] data) {
        bytes = data;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
