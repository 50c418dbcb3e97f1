package MiraRio;

/**
 * The names of java.sql.Types codes.
 */
public class SqlTypes {
    /** The type's name as JDBC gives it (VARCHAR, BOOLEAN, ...). */
    public static String nameOf(int sqlType) {
        return java.sql.JDBCType.valueOf(sqlType).getName();
    }
}
