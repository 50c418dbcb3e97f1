package MiraRio;

/**
 * Writes the SQL of a statement for a target in the generator's dialect: CREATE TABLE (QueryBuilder's) and
 * ALTER TABLE [t] ADD column definition / DROP COLUMN [c]. Other statements are not supported.
 */
public class SqlWriter {
    private final SqlGenerator generator;

    private SqlWriter(SqlGenerator generator) {
        this.generator = generator;
    }

    public static SqlWriter create(SqlGenerator generator) {
        return new SqlWriter(generator);
    }

    /** The dialect the SQL is written in. */
    public void setContext(SqlDialect dialect) {
        generator.setDialect(dialect);
    }

    public String write(Statement2 statement) throws Exception {
        SqlDialect dialect = generator.getDialect();
        if (statement instanceof CreateTableStatement) {
            QueryBuilder builder = QueryBuilder.create();
            builder.setDialect(dialect);
            builder.setTable(Table.of(null, null, statement.getTableName()).build());
            builder.setColumns(((CreateTableStatement) statement).getColumns());
            return builder.build();
        }
        if (statement instanceof AlterTableStatement) {
            AlterTableStatement.Operation operation = ((AlterTableStatement) statement).getOperation();
            return "ALTER TABLE " + dialect.quote(statement.getTableName()) + (operation.getKind() == AlterKind.ADD_COLUMN
                    ? " ADD " + QueryBuilder.columnDefinition(dialect, operation.getColumn())
                    : " DROP COLUMN " + dialect.quote(operation.getColumn().name));
        }
        throw JdbcProxy.unsupported("Writing the SQL of " + statement.getClass().getSimpleName());
    }
}
