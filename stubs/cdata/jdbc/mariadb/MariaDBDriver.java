package cdata.jdbc.mariadb;

import cdata.jdbc.StandInDriver;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

/**
 * Stand-in for the maker's MariaDB driver (jdbc:mariadb:Server=...;Port=...;Database=...;User=...;Password=...;),
 * which can't be had: it hands the connection on to MariaDB Connector/J (jdbc:mariadb://Server:Port/Database, TLS only with UseSSL=true),
 * Server localhost and Port 3306 unless given.
 */
public class MariaDBDriver extends StandInDriver {
    public MariaDBDriver() {
        super("mariadb");
    }

    @Override
    protected Connection open(Map<String, String> properties) throws SQLException {
        String url = "jdbc:mariadb://" + properties.getOrDefault("Server", "localhost") + ":" + properties.getOrDefault("Port", "3306") + "/"
                + properties.getOrDefault("Database", "") + "?sslMode=" + (Boolean.parseBoolean(properties.get("UseSSL")) ? "trust" : "disable");
        return DriverManager.getConnection(url, properties.get("User"), properties.get("Password"));
    }
}
