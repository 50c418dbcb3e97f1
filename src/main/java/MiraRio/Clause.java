package MiraRio;

/**
 * The clause of a SELECT a part the source can't run belongs to.
 */
public enum Clause {
    /**
     * Columns is the select list; Limit the row count.
     */
    Where, OrderBy, Limit, Columns
}
