package MiraRio;

/**
 * The state of a connection's session: named only as the type of Connection2.getSessionState().
 */
public interface SessionState {
}
