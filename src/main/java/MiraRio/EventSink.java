package MiraRio;

/**
 * Receives the events a component fires.
 */
public interface EventSink {
    void fireEvent(int code, int value, boolean[] flags);
}
