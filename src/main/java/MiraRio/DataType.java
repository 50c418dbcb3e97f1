package MiraRio;

/**
 * The type of an expression's value, as a java.sql.Types code.
 */
public class DataType {
    private final int sqlType;

    public DataType(int sqlType) {
        this.sqlType = sqlType;
    }

    public static DataType booleanType() {
        return new DataType(java.sql.Types.BOOLEAN);
    }

    public int getSqlType() {
        return sqlType;
    }
}
