package MiraRio;

/**
 * A listener to a connection's events: named only as the argument of Connection2.addListener.
 */
public interface ConnectionListener {
}
