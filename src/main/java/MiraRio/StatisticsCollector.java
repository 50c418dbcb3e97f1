package MiraRio;

/**
 * The statistics of a connection: named only as the type of Connection2.getStatistics(); the driver keeps none.
 */
public interface StatisticsCollector {
}
