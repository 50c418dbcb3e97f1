package MiraRio;

/**
 * The clause of a SELECT an expression is in.
 */
public enum ClauseType {
    COLUMNS, CRITERIA, GROUPBY, ORDERBY
}
