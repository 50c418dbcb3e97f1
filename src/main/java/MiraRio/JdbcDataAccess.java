package MiraRio;

import java.util.HashMap;
import java.util.Properties;

/**
 * The sync program's base of a target reached through a JDBC driver (the program itself is not part of this project).
 * The Connection2's properties name the target; getConnection opens it once: with a delegate, the delegate's
 * connection; else the driver loadDriver gives, at the URL buildConnectionUrl writes, with the properties.
 */
public abstract class JdbcDataAccess implements Database {
    protected final Connection2 connection;
    protected Capabilities capabilities;
    private DriverDataAccess delegate;
    private java.sql.Connection sqlConnection;

    protected JdbcDataAccess(Connection2 connection) {
        this.connection = connection;
    }

    /** The access this one hands its connection to. */
    protected void setDelegate(DriverDataAccess delegate) {
        this.delegate = delegate;
    }

    /** What the target takes: nothing, unless the subclass says. */
    public Capabilities getCapabilities() {
        return new Capabilities();
    }

    public abstract String getProductName();

    @Override
    public String getProviderName() {
        return getProductName();
    }

    protected abstract JdbcDriver loadDriver(String url, String username, HashMap<String, String> params) throws Exception;

    protected abstract SqlDialect getDialect();

    protected abstract String buildConnectionUrl(HashMap<String, String> params) throws Exception;

    @Override
    public synchronized java.sql.Connection getConnection() throws Exception {
        if (delegate != null) {
            return delegate.getConnection();
        }
        if (sqlConnection == null || sqlConnection.isClosed()) {
            HashMap<String, String> params = new HashMap<String, String>(connection.getProperties());
            String url = buildConnectionUrl(params);
            Properties properties = new Properties();
            properties.putAll(params);
            sqlConnection = loadDriver(url, connection.getProperty("User"), params).connect(url, properties);
        }
        return sqlConnection;
    }
}
