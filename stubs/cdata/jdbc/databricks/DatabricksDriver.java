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
    protected Connection open(Map<String, String> p) throws SQLException {
        Connection c = embedded("databricks");
        c.createStatement().execute("CREATE TABLE IF NOT EXISTS STANDIN_SETTINGS(ID INT PRIMARY KEY, VERSION VARCHAR(100))");
        try (PreparedStatement s = c.prepareStatement("MERGE INTO STANDIN_SETTINGS KEY(ID) VALUES(1, ?)")) {
            s.setString(1, p.getOrDefault("Version", "3.4.0"));
            s.execute();
        }
        c.createStatement().execute("CREATE ALIAS IF NOT EXISTS VERSION FOR '" + DatabricksDriver.class.getName() + ".version'");
        return c;
    }

    /** VERSION(): the Version setting of the last connection. */
    public static String version(Connection c) throws SQLException {
        try (ResultSet r = c.createStatement().executeQuery("SELECT VERSION FROM STANDIN_SETTINGS")) {
            return r.next() ? r.getString(1) : null;
        }
    }
}
