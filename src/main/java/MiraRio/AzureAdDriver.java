/*
 * Registers itself with DriverManager when the class loads, and opens a JdbcConnection for any URL
 * that starts with the prefix in any letter case. connect and the public getProperties merge the
 * caller's Properties with the URL's semicolon-separated Name=value pairs into one
 * case-insensitive map. The URL pairs are added last, so they win. The remaining Driver methods
 * return fixed values.
 */
package MiraRio;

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
 * The JDBC driver: jdbc:azuread:Name=value;Name2=value2;... The URL properties are added to (and replace) the
 * java.util.Properties given; names are case-insensitive. AzureEnvironment defaults to GLOBAL.
 */
public class AzureAdDriver implements Driver {
    public static final String PREFIX = "jdbc:azuread:";
    public static final int MAJOR_VERSION = 1, MINOR_VERSION = 0;

    static {
        try {
            DriverManager.registerDriver(new AzureAdDriver());
        } catch (SQLException e) {
            // A checked SQLException cannot leave a static initializer, so it is wrapped, and
            // loading the class then fails.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for a URL of another driver follows the JDBC Driver contract, so
        // DriverManager can go on to try other drivers.
        return acceptsURL(url) ? new JdbcConnection(url, getProperties(url, info)) : null;
    }

    @Override
    public boolean acceptsURL(String url) {
        // regionMatches with ignoreCase true also accepts JDBC:AZUREAD:, and a null URL gives
        // false instead of throwing.
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    /** The connection properties of the URL and the Properties given (the URL's win). */
    public static Map<String, String> getProperties(String url, Properties info) throws SQLException {
        Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (info != null) {
            for (String name : info.stringPropertyNames()) {
                properties.put(name, info.getProperty(name));
            }
        }
        // For example, "jdbc:azuread:Tenant = x;;Key=a=b" gives Tenant as x and Key as a=b,
        // because each part is split at its first '='. The empty part between ";;" is skipped,
        // while a part such as "Flag" or "=v" (eq is 0) throws.
        for (String part : url.substring(PREFIX.length()).split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                properties.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            } else if (!part.trim().isEmpty()) {
                throw new SQLException("The connection property '" + part.trim() + "' has no value (Name=value).");
            }
        }
        // This runs after both sources, so it only fills a gap; because the map ignores case, a
        // caller's azureenvironment entry also counts.
        properties.putIfAbsent("AzureEnvironment", "GLOBAL");
        return properties;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw JdbcProxy.unsupported("getParentLogger");
    }
}
