package MiraRio;

/**
 * The column a condition of a WHERE is on: its table's name (null when the WHERE doesn't name it), its name, and its
 * index in the table's rows (-1 until it is known).
 */
public class ColumnRef {
    private final String tableName, name;
    private int index = -1;

    public ColumnRef(String tableName, String name) {
        this.tableName = tableName;
        this.name = name;
    }

    public String getTableName() {
        return tableName;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
