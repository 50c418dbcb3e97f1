package MiraRio;

/**
 * The checked error of the component streams and secure channels.
 */
public class StreamException extends Exception {
    public StreamException(String message) {
        super(message);
    }

    public StreamException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
