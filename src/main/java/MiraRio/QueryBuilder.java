package MiraRio;

/**
 * Writes the CREATE TABLE statement of a table and its columns: CREATE TABLE [t] ([c] TYPE[(size[,scale])]
 * [PRIMARY KEY] [NOT NULL], ...), the names quoted by the dialect.
 */
public class QueryBuilder {
    /**
     * Used unless setDialect gives another.
     */
    private SqlDialect dialect = new SqlDialect(null);
    private Table table;
    private ObjectList<ColumnSpec> columns = new ObjectList<ColumnSpec>();

    public static QueryBuilder create() {
        return new QueryBuilder();
    }

    public void setDialect(SqlDialect dialect) {
        this.dialect = dialect;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void setColumns(ObjectList<ColumnSpec> columns) {
        this.columns = columns;
    }

    /** The statement; a size or scale of 0 is left out. */
    public String build() {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(dialect.quote(table.getName())).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            // Columns are written in list order, separated by ", ".
            sql.append(i > 0 ? ", " : "").append(columnDefinition(dialect, columns.get(i)));
        }
        return sql.append(')').toString();
    }

    /** [c] TYPE[(size[,scale])] [PRIMARY KEY] [NOT NULL]; a size or scale of 0 is left out. */
    public static String columnDefinition(SqlDialect dialect, ColumnSpec column) {
        StringBuilder sql = new StringBuilder(dialect.quote(column.name)).append(' ').append(column.typeName);
        // A size that is not a positive integer leaves out the parentheses, scale included: size
        // "10" and scale "2" give (10,2); size "10" and scale "0" give (10); size "0" gives
        // nothing.
        if (ConfigUtil.parseInt(column.size, 0) > 0) {
            sql.append('(').append(column.size).append(ConfigUtil.parseInt(column.scale, 0) > 0 ? "," + column.scale : "").append(')');
        }
        // A key column gets PRIMARY KEY; a non-nullable one gets NOT NULL, after it.
        return sql.append(column.key ? " PRIMARY KEY" : "").append(column.nullable ? "" : " NOT NULL").toString();
    }
}
