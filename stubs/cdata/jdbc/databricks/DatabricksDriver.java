package cdata.jdbc.databricks;

import cdata.jdbc.StandInDriver;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Stand-in for the maker's Databricks driver (jdbc:databricks:...), which can't be had, nor a Databricks server: it
 * hands the connection on to an embedded H2 database, where VERSION() answers the stand-in's setting, the connection
 * property Version (default 3.4.0).
 */
public class DatabricksDriver extends StandInDriver {
    static {
        register(new DatabricksDriver());
    }

    public DatabricksDriver() {
        super("databricks");
    }

    @Override
    protected Connection open(Map<String, String> properties) throws SQLException {
        Connection connection = embedded("databricks");
        connection.createStatement().execute("CREATE TABLE IF NOT EXISTS STANDIN_SETTINGS(ID INT PRIMARY KEY, VERSION VARCHAR(100))");
        try (PreparedStatement statement = connection.prepareStatement("MERGE INTO STANDIN_SETTINGS KEY(ID) VALUES(1, ?)")) {
            statement.setString(1, properties.getOrDefault("Version", "3.4.0"));
            statement.execute();
        }
        connection.createStatement().execute("CREATE ALIAS IF NOT EXISTS VERSION FOR '" + DatabricksDriver.class.getName() + ".version'");
        return connection;
    }

    /** VERSION(): the Version setting of the last connection. */
    public static String version(Connection connection) throws SQLException {
        try (ResultSet rows = connection.createStatement().executeQuery("SELECT VERSION FROM STANDIN_SETTINGS")) {
            return rows.next() ? rows.getString(1) : null;
        }
    }
}
