package MiraRio;

/**
 * Keeps the body of a token server's reply.
 */
public class OAuthResponseHandler extends ByteResponseHandler {
}
