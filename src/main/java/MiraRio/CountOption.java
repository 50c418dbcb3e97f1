package MiraRio;

/**
 * How an OData read asks for the count of a collection (the input "count"): not at all, only the count
 * ($count segment), inline with the rows ($count=true), or inline with a single row.
 */
public enum CountOption {
    NONE, COUNTONLY, INLINE, INLINE_SINGLE_ROW
}
