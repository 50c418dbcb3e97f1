package MiraRio;

/**
 * ALTER TABLE statement: its table name and its operation (add or drop a column). The parser does not read it yet
 * (see ExpressionParser.parseStatement); the sync program builds it in code.
 */
public class AlterTableStatement extends Statement2 {
    private Operation operation;

    public AlterTableStatement(QueryContext context) {
        super(context);
    }

    public AlterTableStatement(QueryContext context, String tableName, Operation operation) {
        super(context);
        this.tableName = tableName;
        this.operation = operation;
    }

    public Operation getOperation() {
        return operation;
    }

    /** What the statement changes: a column added or dropped. */
    public static class Operation {
        private final AlterKind kind;
        private final ColumnSpec column;

        public Operation(AlterKind kind, ColumnSpec column) {
            this.kind = kind;
            this.column = column;
        }

        public AlterKind getKind() {
            return kind;
        }

        public ColumnSpec getColumn() {
            return column;
        }
    }
}
