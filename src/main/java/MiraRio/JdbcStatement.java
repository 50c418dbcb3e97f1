/*
 * Each execute closes the last result, resets the update count and parses the text. It then lays
 * the parameter values out by marker number and takes one path by query type, leaving either
 * resultSet or updateCount set for the getters. Parameter values stay set across executions until
 * cleared, and every result is opened with the proxy as its statement.
 */
package MiraRio;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The driver's Statement, PreparedStatement and CallableStatement (through JdbcProxy): runs EXEC and CALL
 * statements, with the values set for their parameter markers, as a StoredProcedureCall, and SELECT statements
 * through a ResultLoader (those that read system tables or call system functions, as SafetyChecker finds, through
 * AzureAdMetadataSource); the result is a ResultSet. COMMIT and ROLLBACK have nothing to do (auto-commit). INSERT, UPDATE and DELETE give their update count, GETDELETED a
 * ResultSet, through the connection's Session.
 */
public class JdbcStatement {
    private final JdbcConnection connection;
    private final String sql;
    /**
     * Parameter values by 1-based marker number, kept sorted so lastKey gives the highest number
     * set.
     */
    private final TreeMap<Integer, Object> values = new TreeMap<Integer, Object>();
    /**
     * The proxy handed out by open; results get it as their statement, so their getStatement gives
     * the proxy, not this object.
     */
    private CallableStatement self;
    private ResultSet resultSet;
    private int maxRows;
    /**
     * -1 when the last execution gave a result set or none has run.
     */
    private int updateCount = -1;
    private boolean closed;

    private JdbcStatement(JdbcConnection connection, String sql) {
        this.connection = connection;
        this.sql = sql;
    }

    /** A statement of the connection; sql is the prepared text, null for a plain Statement. */
    public static CallableStatement open(JdbcConnection connection, String sql) {
        JdbcStatement statement = new JdbcStatement(connection, sql);
        statement.self = JdbcProxy.wrap(CallableStatement.class, statement);
        return statement.self;
    }

    public boolean execute(String sql) throws SQLException {
        if (isClosed()) {
            throw new SQLException("The statement is closed.");
        }
        // Closes the previous result and sets updateCount to -1 before anything else, so a failing
        // statement leaves neither behind.
        getMoreResults();
        Query query = Query.parse(sql, connection.getQueryContext());
        try {
            if (query.getException() != null) {
                // A parse error is thrown only now, after the previous result is closed.
                throw query.getException();
            }
            ArrayList<ParameterValue> list = new ArrayList<ParameterValue>();
            // Markers without a value become null entries so each value keeps its place: values at
            // 1 and 3 give [v1, null, v3]; with none set the list is empty.
            for (int i = 1; !values.isEmpty() && i <= values.lastKey(); i++) {
                list.add(values.containsKey(i) ? new ParameterValue(String.valueOf(i), values.get(i)) : null);
            }
            SafetyChecker checker = new SafetyChecker();
            checker.rewrite(query.getStatement());
            // This check comes before the other types, so a SELECT that SafetyChecker doesn't find
            // safe never reaches ResultLoader.
            if (query.getType() == QueryType.SELECT && !checker.isSafe()) {
                AzureAdMetadataSource source = new AzureAdMetadataSource();
                source.connection = connection;
                source.query = query;
                source.parameters = new Parameters(list);
                source.options.maxRows = maxRows;
                resultSet = JdbcResultSet.open(self, source.execute().getCursor(), maxRows);
                return true;
            }
            if (query.getType() == QueryType.COMMIT || query.getType() == QueryType.ROLLBACK) {
                // There is nothing to commit or roll back, so the update count is 0.
                updateCount = 0;
                return false;
            }
            if (query.getType() == QueryType.SELECT) {
                ResultLoader loader = new ResultLoader();
                loader.connection = connection;
                loader.sql = sql;
                loader.parameters = new Parameters(list);
                loader.maxRows = maxRows;
                resultSet = JdbcResultSet.open(self, loader.executeQuery(), maxRows);
                return true;
            }
            if (query.getType() == QueryType.GETDELETED) {
                resultSet = JdbcResultSet.open(self, connection.getSession().getDeleted(query, new Parameters(list)), maxRows);
                return true;
            }
            if (query.getType() == QueryType.INSERT || query.getType() == QueryType.UPDATE || query.getType() == QueryType.DELETE) {
                updateCount = connection.getSession().executeUpdate(query, new Parameters(list));
                return false;
            }
            if (!query.isProcedureCall()) {
                throw JdbcProxy.unsupported(query.getType() + " statement");
            }
            StoredProcedureCall call = new StoredProcedureCall();
            call.query = query;
            call.connection = connection;
            call.parameterValues = new Parameters(list);
            // Authorization runs before the query is rewritten and executed.
            call.authorize();
            call.rewriteQuery();
            resultSet = JdbcResultSet.open(self, call.execute(), maxRows);
            return true;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public boolean execute() throws SQLException {
        return execute(sql);
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        // For a statement that gives an update count this returns null, as getMoreResults cleared
        // resultSet.
        execute(sql);
        return resultSet;
    }

    public ResultSet executeQuery() throws SQLException {
        return executeQuery(sql);
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    /** The rows the last INSERT, UPDATE or DELETE wrote; -1 after another statement. */
    public int getUpdateCount() {
        return updateCount;
    }

    public int executeUpdate(String sql) throws SQLException {
        // For a statement that gives a result set this returns -1.
        execute(sql);
        return updateCount;
    }

    public int executeUpdate() throws SQLException {
        return executeUpdate(sql);
    }

    public boolean getMoreResults() throws SQLException {
        if (resultSet != null) {
            resultSet.close();
        }
        resultSet = null;
        updateCount = -1;
        return false;
    }

    public void setString(int index, String value) {
        values.put(index, value);
    }

    public void setObject(int index, Object value) {
        values.put(index, value);
    }

    public void setNull(int index, int sqlType) {
        // sqlType is not read; the marker still counts as set, so lastKey and the parameter list
        // include it with a null value.
        values.put(index, null);
    }

    public void clearParameters() {
        values.clear();
    }

    public int getMaxRows() {
        return maxRows;
    }

    /** At most this many rows of a result are read; 0: all. */
    public void setMaxRows(int maxRows) throws SQLException {
        // Only negatives are refused; the value applies from the next execution.
        if (maxRows < 0) {
            throw new SQLException("The maximum number of rows is negative.");
        }
        this.maxRows = maxRows;
    }

    public Connection getConnection() {
        return connection;
    }

    public SQLWarning getWarnings() {
        return null;
    }

    public void clearWarnings() {
    }

    public void close() throws SQLException {
        // Closes the current result before marking the statement closed; isClosed also reports
        // closed once the connection is closed.
        getMoreResults();
        closed = true;
    }

    public boolean isClosed() {
        return closed || connection.isClosed();
    }
}
