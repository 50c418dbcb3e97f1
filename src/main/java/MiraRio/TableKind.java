package MiraRio;

/**
 * What a table of a FROM list is: a table, a sub-SELECT, a join in parentheses, a table-valued function, a pivot.
 */
public enum TableKind {
    SimpleTable, NestedQuery, NestedJoin, TVF, Pivot
}
