package MiraRio;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * A result column of a procedure. Script outputs carry no type: they are text.
 */
public class ResultColumnInfo {
    public final String name;
    public final int dataType = Types.VARCHAR;
    public final String typeName = "VARCHAR";
    public final int columnSize = 2000, precision = 0, scale = 0;
    public final int nullable = ResultSetMetaData.columnNullable;

    public ResultColumnInfo(String name) {
        this.name = name;
    }
}
