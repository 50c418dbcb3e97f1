package MiraRio;

/**
 * Creates result columns from the column they are read from.
 */
public class ColumnFactory {
    /**
     * The column at this index of a result: its name and alias, the given java.sql.Types type (0: the source's), and
     * the source column's length and properties.
     */
    public static Column create(int index, int dataType, Object typeInfo, String name, String alias, Column source) {
        Column c = new Column(name, dataType != 0 ? dataType : source.getSqlType(), source.getLength());
        c.setAlias(alias);
        c.getProperties().putAll(source.getProperties());
        return c;
    }
}
