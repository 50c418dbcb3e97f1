package MiraRio;

import java.util.List;

/**
 * Walks a table of a FROM list: a table the strategy rewrites is added, rewritten, to the list; a rewritten table
 * keeps the columns the original was resolved to, when it has none of its own.
 */
public class TableWalker {
    /**
     * The list receives only rewritten tables; a table the strategy skips adds nothing, and the
     * original is never added here.
     */
    private final List<Table> tables;
    private final TableRewriteStrategy strategy;

    public TableWalker(List<Table> tables, TableRewriteStrategy strategy) {
        this.tables = tables;
        this.strategy = strategy;
    }

    public void walk(Table table) throws Exception {
        TableKind kind = table.isDerived() ? TableKind.NestedQuery : TableKind.SimpleTable;
        if (strategy.shouldRewrite(table, kind)) {
            Table rewritten = strategy.rewrite(table, kind);
            // A source the strategy set on the rewritten table is kept; only a missing one is
            // taken from the original, along with its base-table flag.
            if (rewritten.getSource() == null) {
                rewritten.setSource(table.getSource(), table.isBaseTable());
            }
            tables.add(rewritten);
        }
    }
}
