package MiraRio;

/**
 * Decides which tables a TableWalker replaces, and by what.
 */
public interface TableRewriteStrategy {
    boolean shouldRewrite(Table table, TableKind kind);

    boolean isNestedJoin(Table table, TableKind kind);

    Table rewrite(Table table, TableKind kind);
}
