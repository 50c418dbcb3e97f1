package MiraRio;

/**
 * The common base of the component log listeners (LogListener2, ResultSink).
 */
public interface Logger3 {
}
