package MiraRio;

/**
 * The transport of a connection's requests: named only as the type of Connection2.getTransport(); the driver sends its requests through HttpClient.
 */
public interface Transport {
}
