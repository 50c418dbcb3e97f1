package MiraRio;

/**
 * A column of a result: its name and java.sql.Types type.
 */
public class Column {
    private final String name;
    private final int sqlType;

    public Column(String name, int sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }
}
