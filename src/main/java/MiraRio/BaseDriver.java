package MiraRio;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The sync program's base of a target database adapter (the program itself is not part of this project). Its
 * JdbcConnection names the target: initialize opens the target's JDBC connection (DriverManager, the connection's URL
 * and properties; the target's driver class must be loaded), reads the type list and makes the dialect. It runs SQL
 * on the target, writes the SQL of a statement for it, and logs to the connection's log.
 */
public abstract class BaseDriver {
    protected final JdbcConnection connection;
    /** The target's JDBC connection, open after initialize. */
    protected java.sql.Connection sqlConnection;
    /** The TypeInfo of each type the target takes. */
    protected Vector typeInfos;
    protected DriverConnectionSettings connectionSettings;
    protected DriverSettings driverSettings;
    protected VersionNumber cachedVersion;
    protected SqlDialect dialect;
    /** Told of each statement before its SQL is written; none unless set. */
    protected QueryListener queryListener;
    /** The context the SQL is written in: names are quoted as the dialect quotes them. */
    protected SqlDialect sqlContext;
    private String identifierQuote;

    /** Told of a statement the adapter writes SQL for. */
    public interface QueryListener {
        void onQuery(Query query);
    }

    public BaseDriver(JdbcConnection connection) {
        this.connection = connection;
    }

    /** Opens the target's connection (when connecting and not open yet), then reads its type list and makes the dialect. */
    protected void initialize(boolean connecting) throws Exception {
        // When not connecting, the connection must already be open, or reading its metadata below
        // throws.
        if (connecting && sqlConnection == null) {
            Properties properties = new Properties();
            // A copy, because DriverManager takes Properties; the connection's map is not changed.
            properties.putAll(connection.getProperties());
            sqlConnection = DriverManager.getConnection(connection.getUrl(), properties);
        }
        // The quote must be read before createDialect, which uses it.
        identifierQuote = sqlConnection.getMetaData().getIdentifierQuoteString();
        typeInfos = getTypeInfo();
        dialect = createDialect();
        // sqlContext starts as the dialect; rewriteSql writes with sqlContext.
        sqlContext = dialect;
    }

    public void setQueryListener(QueryListener listener) {
        queryListener = listener;
    }

    /** The target's name, as its JDBC driver reports it. */
    public String getProductName() {
        try {
            return sqlConnection.getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            // A metadata failure gives null, and so does getProviderName.
            return null;
        }
    }

    /** The name the adapter's log lines and messages give the target. */
    public String getProviderName() {
        return getProductName();
    }

    /** The connection properties of the target, by name in any case. */
    protected Map<String, String> getProperties() {
        return connection.getProperties();
    }

    public DriverConnectionSettings getConnectionSettings() {
        // When unset, a new default is returned on each call and is not kept.
        return connectionSettings == null ? new DriverConnectionSettings() : connectionSettings;
    }

    protected DriverSettings loadDriverSettings() {
        return driverSettings == null ? new DriverSettings() : driverSettings;
    }

    /** The dialect of the target: names quoted with the identifier quote it reported at initialize. */
    protected SqlDialect createDialect() {
        return new SqlDialect(identifierQuote);
    }

    /** The types the target reports (DatabaseMetaData.getTypeInfo), one TypeInfo each. */
    protected Vector getTypeInfo() throws SQLException {
        Vector result = new Vector();
        // try-with-resources closes the type rows even when reading one fails.
        try (ResultSet typeRows = sqlConnection.getMetaData().getTypeInfo()) {
            while (typeRows.next()) {
                TypeInfo type = new TypeInfo();
                type.typeName = typeRows.getString("TYPE_NAME");
                type.localTypeName = typeRows.getString("LOCAL_TYPE_NAME");
                type.dataType = typeRows.getInt("DATA_TYPE");
                // providerDataType starts equal to the JDBC DATA_TYPE.
                type.providerDataType = type.dataType;
                type.precision = typeRows.getInt("PRECISION");
                type.createParams = typeRows.getString("CREATE_PARAMS");
                type.createFormat = type.typeName;
                type.fixedLength = typeRows.getBoolean("FIXED_PREC_SCALE");
                // typeNullableUnknown counts as nullable; only typeNoNulls gives false.
                type.nullable = typeRows.getInt("NULLABLE") != DatabaseMetaData.typeNoNulls;
                type.maxScale = typeRows.getString("MAXIMUM_SCALE");
                result.add(type);
            }
        }
        return result;
    }

    /** The target's version, as its JDBC driver reports it. */
    public VersionNumber getServerVersion() throws Exception {
        DatabaseMetaData metaData = sqlConnection.getMetaData();
        return new VersionNumber(metaData.getDatabaseMajorVersion(), metaData.getDatabaseMinorVersion());
    }

    /** The SQL of the statement for the target. */
    public String rewriteSql(Statement2 statement) throws Exception {
        if (queryListener != null) {
            // The listener sees the statement before its SQL is written.
            queryListener.onQuery(new Query(statement));
        }
        SqlWriter writer = SqlWriter.create(new SqlGenerator(sqlContext));
        writer.setContext(sqlContext);
        return writer.write(statement);
    }

    /** The column change to make with these settings: the adapter may turn parts of it off first. */
    public AlterResult adjustAlterColumn(ResultCursor column, Table table, CursorSettings settings) throws Exception {
        return new AlterResult(table, settings);
    }

    /** Prepares the SQL text of the request on the target. */
    protected Cursor execute(RequestHandle request) throws SQLException {
        // The SQL is only prepared here; it runs in fetch.
        return new Request(sqlConnection.prepareStatement(request.getDefinition().getText()));
    }

    /** Runs a prepared request with the values (none: null) and reads at most maxRows rows (0: all). */
    protected ResultCursor fetch(Cursor request, Parameters values, int maxRows) throws SQLException {
        PreparedStatement statement = ((Request) request).statement;
        // JDBC parameters are 1-based, so value 0 binds parameter 1.
        for (int i = 0; values != null && i < values.size(); i++) {
            statement.setObject(i + 1, values.get(i).getValue());
        }
        // JDBC treats 0 as no limit.
        statement.setMaxRows(maxRows);
        ResultSet rows = statement.executeQuery();
        ResultSetMetaData metaData = rows.getMetaData();
        Column[] columns = new Column[metaData.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new Column(metaData.getColumnName(i + 1), metaData.getColumnType(i + 1), metaData.getPrecision(i + 1));
            columns[i].setAlias(metaData.getColumnLabel(i + 1));
        }
        return new ResultCursor() {
            public boolean next() throws SQLException {
                return rows.next();
            }

            public Object getValue(int column) throws SQLException {
                // The index is 0-based: getValue(0) reads column 1.
                return rows.getObject(column + 1);
            }

            public Column[] getColumns() {
                return columns;
            }

            public void close() throws SQLException {
                // Only the rows are closed; the prepared statement stays open until its Request is
                // closed.
                rows.close();
            }
        };
    }

    /** A statement prepared on the target; closing it closes the statement. */
    private static class Request implements Cursor {
        private final PreparedStatement statement;

        Request(PreparedStatement statement) {
            this.statement = statement;
        }

        public void close() throws SQLException {
            statement.close();
        }
    }

    /** Writes the message to the connection's log under the provider's SQL category. */
    protected void log(int level, String format, Object[] args) {
        logWithCode(level, LogCategory.SQL.forProvider(getProviderName()), format, args);
    }

    /** Writes the message to the connection's log under the code. */
    protected void logWithCode(int level, String code, String format, Object[] args) {
        // Without a logger the message is dropped.
        if (connection.getLogger() != null) {
            connection.getLogger().log(level, code, format, args);
        }
    }
}
