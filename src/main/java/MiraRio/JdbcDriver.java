package MiraRio;

import java.sql.Connection;
import java.sql.Driver;
import java.util.Properties;

/**
 * A JDBC driver of a sync target, loaded by its class name.
 */
public class JdbcDriver {
    private final Driver driver;

    private JdbcDriver(Driver driver) {
        this.driver = driver;
    }

    public static JdbcDriver forClassName(String className) throws Exception {
        return new JdbcDriver((Driver) Class.forName(className).getDeclaredConstructor().newInstance());
    }

    /** The driver's connection for the URL; an error when the driver doesn't take the URL. */
    public Connection connect(String url, Properties properties) throws Exception {
        Connection connection = driver.connect(url, properties);
        if (connection == null) {
            throw new DataSourceException("JdbcDriver", driver.getClass().getName() + " does not take the URL " + url);
        }
        return connection;
    }
}
