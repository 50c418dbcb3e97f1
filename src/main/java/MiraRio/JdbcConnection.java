/*
 * Exposes a Connection2's properties as a JDBC connection and as the "connection" script object,
 * with an optional append-mode log built from those properties. Statements of every kind come from
 * JdbcStatement.open, and metadata comes from a JdbcDatabaseMetaData wrapped by JdbcProxy and
 * TracedDatabaseMetaData. Both paths fail once close() has set the closed flag. A single Session
 * is created on first use and shared by metadata and by openSession(false). JDBC features outside
 * plain statements either have fixed answers or throw through JdbcProxy.unsupported.
 */
package MiraRio;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection, and the "connection" object the script ops get: its properties are the connection properties
 * (OAuthAccessToken, AzureEnvironment, ...). Logfile and Verbosity (default 1) set up its log.
 * Statements run with auto-commit: commit() and rollback() (and COMMIT, ROLLBACK) have nothing to do; transactions
 * are not supported.
 */
public class JdbcConnection extends Connection2 implements Connection {
    private final String url;
    private final Logger2 logger;
    private final PrintStream log;
    /**
     * One context serves both statement parsing and parameter binding, since getParameterOptions
     * returns this same object.
     */
    private final QueryContext queryContext = new QueryContext("\"[`");
    /**
     * Created lazily by getSession and then reused, so metadata calls and openSession(false) see
     * the same Session.
     */
    private Session session;
    /**
     * Set only by close(); checkOpen reads it before statements or metadata are handed out.
     */
    private boolean closed;

    public JdbcConnection(String url, Map<String, String> properties) throws SQLException {
        // Must come first, because getProperty below reads the properties the superclass stores.
        super(properties);
        this.url = url;
        String logfile = getProperty("Logfile");
        try {
            // The file is opened in append mode with autoflush on, so each connection adds to an
            // existing log and lines reach the file as they are written. With no Logfile there is
            // neither a stream nor a logger.
            log = ConfigUtil.isNullOrEmpty(logfile) ? null : new PrintStream(new FileOutputStream(logfile, true), true);
            // The logger exists only when the stream does, so getLogger returns null without a
            // Logfile and callers such as getScriptObjects must check for that.
            logger = log == null ? null : new Logger2(log, ConfigUtil.parseInt(getProperty("Verbosity"), 1));
        } catch (IOException e) {
            // A log file that cannot be opened makes the whole connection fail to construct
            // instead of running without a log.
            throw new SQLException("Cannot open the log file " + logfile + ": " + e.getMessage(), e);
        }
    }

    public String getUrl() {
        return url;
    }

    public Logger2 getLogger() {
        return logger;
    }

    public QueryContext getQueryContext() {
        return queryContext;
    }

    /** The options of parameter binding: the parser's context. */
    public QueryContext getParameterOptions() {
        return queryContext;
    }

    /** The connection property of the option's name, else its GlobalConfig value, else the default. */
    public boolean getOption(ConnectionOption option, boolean defaultValue) {
        // A connection property of the option's name wins even when it is empty. Only when it is
        // absent is the JVM property "azuread.<name>" used. For example, with no property and
        // -Dazuread.X=true set, X reads as true.
        Object value = getProperty(option.name()) != null ? getProperty(option.name()) : GlobalConfig.getValue(option);
        // Any value that is not a String, such as the split list GlobalConfig returns for
        // CreateSchemaProcedures, falls back to defaultValue.
        return ConfigUtil.parseBoolean(value instanceof String ? (String) value : null, defaultValue);
    }

    public boolean isOptionSet(ConnectionOption option) {
        // An option that appears nowhere counts as unset.
        return getOption(option, false);
    }

    public boolean getProperty(String name, boolean defaultValue) {
        return getBooleanProperty(name, defaultValue);
    }

    @Override
    public Session getMetadataSession() {
        // Metadata queries share the connection's single session and do not open their own.
        return getSession();
    }

    /**
     * Synchronized so that two threads making the first call still end up sharing one Session.
     */
    public synchronized Session getSession() {
        if (session == null) {
            session = new Session(this);
        }
        return session;
    }

    @Override
    public Session openSession(boolean isNew) {
        // isNew gives a fresh Session that nobody else holds; otherwise the shared one is
        // returned.
        return isNew ? new Session(this) : getSession();
    }

    /** The objects a script's ops can ask for: "connection" and, when there is a log, "logger". */
    public Hashtable<String, Object> getScriptObjects() {
        // A new table is built on each call, so callers may change it without affecting the
        // connection.
        Hashtable<String, Object> objects = new Hashtable<String, Object>();
        objects.put("connection", this);
        if (logger != null) {
            objects.put("logger", logger);
        }
        return objects;
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("The connection is closed.");
        }
    }

    /**
     * All three statement kinds funnel into prepareCall, which makes it the one place the closed
     * check applies. A plain statement passes null SQL.
     */
    @Override public Statement createStatement() throws SQLException { return prepareCall(null); }
    @Override public PreparedStatement prepareStatement(String sql) throws SQLException { return prepareCall(sql); }
    @Override public CallableStatement prepareCall(String sql) throws SQLException { checkOpen(); return JdbcStatement.open(this, sql); }
    @Override public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        // The proxy routes each DatabaseMetaData call to JdbcDatabaseMetaData, and the outer
        // wrapper adds tracing.
        return new TracedDatabaseMetaData(JdbcProxy.wrap(DatabaseMetaData.class, new JdbcDatabaseMetaData(this)));
    }
    @Override public void close() {
        // After this, createStatement, prepareStatement, prepareCall and getMetaData throw; the
        // shared session is left as it is.
        closed = true;
        if (log != null) log.close();
    }
    @Override public boolean isClosed() { return closed; }
    @Override public boolean isValid(int timeout) throws SQLException {
        // Apart from rejecting a negative timeout, the timeout is ignored: validity means only
        // that close() has not been called.
        if (timeout < 0) throw new SQLException("The timeout is negative.");
        return !closed;
    }
    /**
     * Turning auto-commit on is accepted as a no-op; only turning it off throws.
     */
    @Override public void setAutoCommit(boolean autoCommit) throws SQLException { if (!autoCommit) throw JdbcProxy.unsupported("Transactions"); }
    @Override public boolean getAutoCommit() { return true; }
    @Override public void commit() { }
    @Override public void rollback() { }
    @Override public boolean isReadOnly() { return false; }
    @Override public void setReadOnly(boolean readOnly) throws SQLException { if (readOnly) throw JdbcProxy.unsupported("Read-only connections"); }
    /**
     * Reports TRANSACTION_NONE, matching setTransactionIsolation, which accepts only that level.
     */
    @Override public int getTransactionIsolation() { return TRANSACTION_NONE; }
    @Override public void setTransactionIsolation(int level) throws SQLException { if (level != TRANSACTION_NONE) throw JdbcProxy.unsupported("Transactions"); }
    /**
     * Catalog and schema are not tracked: the setters discard their argument and the getters
     * always return null.
     */
    @Override public String getCatalog() { return null; }
    @Override public void setCatalog(String catalog) { }
    @Override public String getSchema() { return null; }
    @Override public void setSchema(String schema) { }
    @Override public SQLWarning getWarnings() { return null; }
    @Override public void clearWarnings() { }
    @Override public Properties getClientInfo() { return new Properties(); }
    @Override public String getClientInfo(String name) { return null; }
    /**
     * Client info is never stored, so both setters reject every call while the getters return an
     * empty result.
     */
    @Override public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
    @Override public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
    @Override public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }

    /**
     * Overloads that ask for result-set type, concurrency, holdability or generated keys all
     * throw; only the plain forms above create statements.
     */
    @Override public String nativeSQL(String sql) throws SQLException { throw JdbcProxy.unsupported("nativeSQL"); }
    @Override public Statement createStatement(int type, int concurrency) throws SQLException { throw JdbcProxy.unsupported("createStatement"); }
    @Override public Statement createStatement(int type, int concurrency, int holdability) throws SQLException { throw JdbcProxy.unsupported("createStatement"); }
    @Override public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { throw JdbcProxy.unsupported("prepareStatement"); }
    @Override public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { throw JdbcProxy.unsupported("prepareStatement"); }
    @Override public PreparedStatement prepareStatement(String sql, int keys) throws SQLException { throw JdbcProxy.unsupported("prepareStatement"); }
    @Override public PreparedStatement prepareStatement(String sql, int[] keys) throws SQLException { throw JdbcProxy.unsupported("prepareStatement"); }
    @Override public PreparedStatement prepareStatement(String sql, String[] keys) throws SQLException { throw JdbcProxy.unsupported("prepareStatement"); }
    @Override public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw JdbcProxy.unsupported("prepareCall"); }
    @Override public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw JdbcProxy.unsupported("prepareCall"); }
    @Override public Map<String, Class<?>> getTypeMap() throws SQLException { throw JdbcProxy.unsupported("getTypeMap"); }
    @Override public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw JdbcProxy.unsupported("setTypeMap"); }
    @Override public int getHoldability() throws SQLException { throw JdbcProxy.unsupported("getHoldability"); }
    @Override public void setHoldability(int holdability) throws SQLException { throw JdbcProxy.unsupported("setHoldability"); }
    @Override public Savepoint setSavepoint() throws SQLException { throw JdbcProxy.unsupported("setSavepoint"); }
    @Override public Savepoint setSavepoint(String name) throws SQLException { throw JdbcProxy.unsupported("setSavepoint"); }
    @Override public void rollback(Savepoint savepoint) throws SQLException { throw JdbcProxy.unsupported("rollback"); }
    @Override public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw JdbcProxy.unsupported("releaseSavepoint"); }
    @Override public Clob createClob() throws SQLException { throw JdbcProxy.unsupported("createClob"); }
    @Override public Blob createBlob() throws SQLException { throw JdbcProxy.unsupported("createBlob"); }
    @Override public NClob createNClob() throws SQLException { throw JdbcProxy.unsupported("createNClob"); }
    @Override public SQLXML createSQLXML() throws SQLException { throw JdbcProxy.unsupported("createSQLXML"); }
    @Override public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw JdbcProxy.unsupported("createArrayOf"); }
    @Override public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw JdbcProxy.unsupported("createStruct"); }
    @Override public void abort(Executor executor) throws SQLException { throw JdbcProxy.unsupported("abort"); }
    @Override public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw JdbcProxy.unsupported("setNetworkTimeout"); }
    @Override public int getNetworkTimeout() throws SQLException { throw JdbcProxy.unsupported("getNetworkTimeout"); }
}
