package MiraRio;

/**
 * An HTTP message (the request or the response) as a ResponseHandler gets it; it declares nothing.
 */
public interface HttpMessage {
}
