package MiraRio;

/**
 * The tables a statement reads: a SELECT's FROM tables and those of its derived tables; another statement's table.
 */
public final class TableCollector {
    private TableCollector() {
    }

    public static ObjectList<Table> collect(Statement2 statement) {
        ObjectList<Table> tables = new ObjectList<Table>();
        if (statement instanceof ListStatement) {
            for (Table t : ((ListStatement) statement).getTables()) {
                tables.addAll(t.isDerived() ? collect(t.getSource()) : java.util.List.of(t));
            }
        } else if (statement != null && statement.getTable() != null) {
            tables.add(statement.getTable());
        }
        return tables;
    }
}
