package MiraRio;

import java.util.Hashtable;

/**
 * Resolves the tables of a query for a QueryProcessor: the columns of each (as the processor finds them), by the
 * table's name in lower case.
 */
public final class ScopeResolver {
    private ScopeResolver() {
    }

    public static Hashtable<String, ColumnFilter> resolve(Query query, QueryProcessor processor) throws Exception {
        Hashtable<String, ColumnFilter> resolution = new Hashtable<String, ColumnFilter>();
        QueryNode select = query.getSelect();
        for (Table table : TableCollector.collect(query.getStatement())) {
            resolution.putAll(processor.getTableColumns(table.getCatalog(), table.getSchema(), table.getName(),
                    select == null ? null : select.getChildColumns()));
        }
        return resolution;
    }
}
