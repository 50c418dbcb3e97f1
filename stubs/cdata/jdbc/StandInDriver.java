package cdata.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Stand-in base of the maker's JDBC drivers (cdata.jdbc.*), which can't be had here: a driver for the URLs
 * "jdbc:NAME:Name=value;..." (the URL's properties added to the Properties given, names in any case) that hands the
 * connection on to a database that can be had (see each subclass).
 */
public class StandInDriver implements Driver {
    private final String name, prefix;

    protected StandInDriver(String name) {
        this.name = name;
        prefix = "jdbc:" + name + ":";
    }

    /** The connection of the database that stands in, for these properties: the embedded database of the name. */
    protected Connection open(Map<String, String> properties) throws SQLException {
        return embedded(name);
    }

    /** Registers the driver with DriverManager, as a JDBC driver does when its class is loaded. */
    protected static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The in-memory H2 database of this name, kept while the JVM runs. */
    protected static Connection embedded(String name) throws SQLException {
        return DriverManager.getConnection("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String name : info == null ? new Properties().stringPropertyNames() : info.stringPropertyNames()) {
            properties.put(name, info.getProperty(name));
        }
        for (String part : url.substring(prefix.length()).split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                properties.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return open(properties);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}
