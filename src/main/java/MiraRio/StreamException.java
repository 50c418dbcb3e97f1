package MiraRio;

/**
 * A failure while reading or writing a stream.
 */
public class StreamException extends Exception {
}
