package MiraRio;

import java.sql.Types;

/**
 * Facts about the java.sql.Types types of the driver's columns.
 */
public final class SqlTypeInfo {
    private SqlTypeInfo() {
    }

    /** The digits after the point a value of the type has: milliseconds for times, none for the other types. */
    public static int getDefaultScale(int sqlType) {
        return sqlType == Types.TIME || sqlType == Types.TIMESTAMP ? 3 : 0;
    }
}
