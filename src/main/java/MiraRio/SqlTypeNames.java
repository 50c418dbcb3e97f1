package MiraRio;

import java.sql.Types;

/**
 * The java.sql.Types code of a SQL type name, as the metadata rows and scripts write it (varchar, string, bool, int,
 * long, datetime, ...), in any case; VARCHAR for a name it doesn't know.
 */
public class SqlTypeNames {
    public static int getTypeCode(String name) {
        switch (ConfigUtil.defaultIfEmpty(name, "").toLowerCase()) {
            case "bool": case "boolean": case "bit": return Types.BOOLEAN;
            case "int": case "integer": case "smallint": case "tinyint": return Types.INTEGER;
            case "long": case "bigint": return Types.BIGINT;
            case "double": case "float": case "real": return Types.DOUBLE;
            case "decimal": case "numeric": return Types.DECIMAL;
            case "datetime": case "timestamp": return Types.TIMESTAMP;
            case "date": return Types.DATE;
            case "time": return Types.TIME;
            case "binary": return Types.BINARY;
            case "varbinary": return Types.VARBINARY;
            default: return Types.VARCHAR;
        }
    }
}
