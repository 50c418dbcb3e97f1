package MiraRio;

/**
 * What a session may put under "apicalllimiter" to throttle the calls of its requests; an HttpRequest carries it.
 */
public interface ApiCallLimiter {
}
