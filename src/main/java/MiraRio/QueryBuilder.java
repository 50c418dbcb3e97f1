package MiraRio;

/**
 * Writes the CREATE TABLE statement of a table and its columns: CREATE TABLE [t] ([c] TYPE[(size[,scale])]
 * [PRIMARY KEY] [NOT NULL], ...), the names quoted by the dialect.
 */
public class QueryBuilder {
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
            sql.append(i > 0 ? ", " : "").append(columnDefinition(dialect, columns.get(i)));
        }
        return sql.append(')').toString();
    }

    /** [c] TYPE[(size[,scale])] [PRIMARY KEY] [NOT NULL]; a size or scale of 0 is left out. */
    public static String columnDefinition(SqlDialect dialect, ColumnSpec c) {
        StringBuilder sql = new StringBuilder(dialect.quote(c.name)).append(' ').append(c.typeName);
        if (ConfigUtil.parseInt(c.size, 0) > 0) {
            sql.append('(').append(c.size).append(ConfigUtil.parseInt(c.scale, 0) > 0 ? "," + c.scale : "").append(')');
        }
        return sql.append(c.key ? " PRIMARY KEY" : "").append(c.nullable ? "" : " NOT NULL").toString();
    }
}
