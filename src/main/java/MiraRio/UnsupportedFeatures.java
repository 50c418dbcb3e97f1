package MiraRio;

/**
 * Features of a query that a source doesn't run, recorded as such rather than as a part of the query.
 */
public enum UnsupportedFeatures {
    RANGE_COMPARISON
}
