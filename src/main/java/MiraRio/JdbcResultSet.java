/*
 * Serves a ResultCursor as a JDBC result. next moves the cursor and tracks the row number against
 * the row cap, and the getters read the current row's value by a 1-based column checked by index.
 * The same object also answers ResultSetMetaData calls from the column list fetched once in the
 * constructor.
 */
package MiraRio;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The driver's ResultSet and its ResultSetMetaData (through JdbcProxy), forward-only and read-only, over a ResultCursor.
 * Columns are numbered from 1; the values are text.
 */
public class JdbcResultSet {
    private final Statement statement;
    private final ResultCursor cursor;
    /**
     * Fetched from the cursor once; findColumn and every metadata method read this array.
     */
    private final Column[] columns;
    private final int maxRows;
    private int row; // the current row, from 1; 0 before the first, -1 after the last
    private boolean closed, wasNull;

    private JdbcResultSet(Statement statement, ResultCursor cursor, int maxRows) throws Exception {
        this.statement = statement;
        this.cursor = cursor;
        this.columns = cursor.getColumns();
        this.maxRows = maxRows;
    }

    /** The result of the statement; at most maxRows rows are read (0: all). */
    public static ResultSet open(Statement statement, ResultCursor cursor, int maxRows) throws Exception {
        return JdbcProxy.wrap(ResultSet.class, new JdbcResultSet(statement, cursor, maxRows));
    }

    public boolean next() throws SQLException {
        checkOpen();
        try {
            // row moves only while it is not -1 and under the cap: with maxRows 2 it goes 0, 1, 2,
            // and the third call sets -1 without asking the cursor. Once -1 it stays there; if the
            // cursor throws, row keeps its value.
            row = row >= 0 && (maxRows == 0 || row < maxRows) && cursor.next() ? row + 1 : -1;
            return row > 0;
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public Object getObject(int column) throws SQLException {
        checkOpen();
        // Before the first next row is 0 and after the last it is -1, so reading a value fails.
        if (row <= 0) {
            throw new SQLException("The result set is not on a row.");
        }
        try {
            Object value = cursor.getValue(index(column));
            wasNull = value == null;
            return value;
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    /** The value as text, as the cursor converts it (a timestamp in ISO 8601). */
    public String getString(int column) throws SQLException {
        // getObject is called first for its open and row checks and to set wasNull; the cursor
        // then converts the same value to VARCHAR.
        Object value = getObject(column);
        try {
            return value == null ? null : String.valueOf(cursor.getValue(index(column), java.sql.Types.VARCHAR));
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public String getString(String label) throws SQLException {
        return getString(findColumn(label));
    }

    public int getInt(int column) throws SQLException {
        Object value = getObject(column);
        // A null value reads as 0; a Number is narrowed, and any other value is parsed as trimmed
        // text.
        return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    public int getInt(String label) throws SQLException {
        return getInt(findColumn(label));
    }

    public short getShort(int column) throws SQLException {
        // A plain narrowing cast: 70000 reads as 4464.
        return (short) getInt(column);
    }

    public short getShort(String label) throws SQLException {
        return getShort(findColumn(label));
    }

    public boolean getBoolean(int column) throws SQLException {
        Object value = getObject(column);
        // Text is parsed with false as the default; null reads as false.
        return value != null && (value instanceof Boolean ? (Boolean) value : ConfigUtil.parseBoolean(value.toString(), false));
    }

    public boolean getBoolean(String label) throws SQLException {
        return getBoolean(findColumn(label));
    }

    public boolean wasNull() {
        return wasNull;
    }

    public int findColumn(String label) throws SQLException {
        for (int i = 0; i < columns.length; i++) {
            // The label is compared without case to the alias, then the name; the first matching
            // column wins and its 1-based number is returned.
            if (columns[i].getAlias().equalsIgnoreCase(label) || columns[i].getName().equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        throw new SQLException("There is no column " + label + ".");
    }

    public int getRow() {
        // After the last row row is -1, which is reported as 0, as before the first.
        return Math.max(row, 0);
    }

    public int getType() {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    public int getConcurrency() {
        return ResultSet.CONCUR_READ_ONLY;
    }

    public Statement getStatement() {
        return statement;
    }

    public SQLWarning getWarnings() {
        return null;
    }

    public void clearWarnings() {
    }

    public void close() throws SQLException {
        if (!closed) {
            // closed is set before the cursor closes, so a failing close is not retried.
            closed = true;
            try {
                cursor.close();
            } catch (Exception e) {
                throw new SQLException(e.getMessage(), e);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public ResultSetMetaData getMetaData() {
        // This same object is wrapped as ResultSetMetaData, so the metadata methods below answer
        // for it over the same columns array.
        return new ResultSetMetaDataProxy(JdbcProxy.wrap(ResultSetMetaData.class, this));
    }

    // ResultSetMetaData

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int column) throws SQLException {
        return columns[index(column)].getName();
    }

    public String getColumnLabel(int column) throws SQLException {
        return columns[index(column)].getAlias();
    }

    public int getColumnType(int column) throws SQLException {
        return columns[index(column)].getSqlType();
    }

    public String getColumnTypeName(int column) throws SQLException {
        // JDBCType.valueOf throws IllegalArgumentException for a code it doesn't know; 12 gives
        // VARCHAR.
        return JDBCType.valueOf(getColumnType(column)).getName();
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        return 2000;
    }

    public int isNullable(int column) {
        return ResultSetMetaData.columnNullableUnknown;
    }

    public String getTableName(int column) {
        return "";
    }

    public String getSchemaName(int column) {
        return "";
    }

    public String getCatalogName(int column) {
        return "";
    }

    public boolean isReadOnly(int column) {
        return true;
    }

    private int index(int column) throws SQLException {
        // Maps a 1-based column to an array index: with two columns, 1 gives 0 and 3 throws.
        if (column < 1 || column > columns.length) {
            throw new SQLException("There is no column " + column + ".");
        }
        return column - 1;
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("The result set is closed.");
        }
    }
}
