package MiraRio;

/**
 * CREATE TABLE statement: its table name and columns. The parser does not read it yet (see
 * ExpressionParser.parseStatement); the sync program builds it in code.
 */
public class CreateTableStatement extends Statement2 {
    private final ObjectList<ColumnSpec> columns = new ObjectList<ColumnSpec>();

    public CreateTableStatement(QueryContext context) {
        super(context);
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public ObjectList<ColumnSpec> getColumns() {
        return columns;
    }
}
