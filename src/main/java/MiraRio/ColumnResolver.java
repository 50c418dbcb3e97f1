package MiraRio;

/**
 * Makes the result column of a select item of a table.
 */
public abstract class ColumnResolver {
    public abstract Column buildColumn(Table table, QueryColumn column) throws Exception;
}
