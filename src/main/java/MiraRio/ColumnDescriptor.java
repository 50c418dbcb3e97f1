package MiraRio;

/**
 * A result column described in full: its position, where it comes from (catalog, schema, table, base column), its
 * name and label, type, length, precision, scale and display size, its flags and three extra values. Column keeps
 * the name, label, type and length; the key and read-only flags become its IsKey and ReadOnly properties.
 */
public class ColumnDescriptor extends Column {
    private final int index;

    public ColumnDescriptor(int index, String catalog, String schema, String table, String baseName, String name, String label,
            int sqlType, int length, int precision, int scale, int displaySize, boolean key, boolean autoIncrement,
            boolean caseSensitive, boolean readOnly, boolean hidden, boolean currency, boolean signed, Object defaultValue,
            Object typeInfo, Object extra) {
        super(name, sqlType, length);
        this.index = index;
        setAlias(label);
        setProperty("IsKey", String.valueOf(key));
        setProperty("ReadOnly", String.valueOf(readOnly));
    }

    /** The position of the column in its result, from 0. */
    public int getIndex() {
        return index;
    }
}
