package MiraRio;

/**
 * A cache of query results of a connection: named only as the type of Connection2.getQueryCache(); the driver keeps none.
 */
public interface QueryCache {
}
