package MiraRio;

import java.util.Map;
import java.util.TreeMap;

/**
 * A column of a table or of a result: its name, its java.sql.Types type, its length, the label it has in a result,
 * and the properties its metadata row gives (other:internalcolumnname, other:supportedoperators, IsKey, ...),
 * read in any case.
 */
public class Column {
    private final String name;
    private final int sqlType;
    private final int length;
    private String alias;
    private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public Column(String name, int sqlType) {
        this(name, sqlType, 0);
    }

    public Column(String name, int sqlType, int length) {
        this.name = name;
        this.sqlType = sqlType;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    public int getLength() {
        return length;
    }

    /** The label of the column in a result: its alias, else its name. */
    public String getAlias() {
        return alias == null ? name : alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The type's name as JDBC gives it (VARCHAR, BOOLEAN, ...). */
    public String getTypeInfo() {
        return SqlTypes.nameOf(sqlType);
    }

    /** The scale of a decimal column: none is given, so 0. */
    public int getScale() {
        return 0;
    }

    /** A key column (IsKey true). */
    public boolean isKey() {
        return ConfigUtil.parseBoolean(getProperty("IsKey"), false);
    }

    /** Every column takes nulls (as the connection's metadata reports them). */
    public boolean isNullable() {
        return true;
    }

    /** A column that a trial limit leaves readable (property Exempt true); no metadata row marks one. */
    public boolean isExempt() {
        return ConfigUtil.parseBoolean(getProperty("Exempt"), false);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
