package MiraRio;

/**
 * Where a part of a SELECT would be run by the source: in its filter, its order or its select list.
 */
public enum ClauseScope {
    /**
     * There is no scope for a limit: only filter, order and select list.
     */
    FILTER, ORDER, SELECT
}
