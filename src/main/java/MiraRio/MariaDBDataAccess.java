/*
 * JDBC data access for MariaDB that loads a fixed driver class and delegates to a driver-backed
 * accessor, which also supplies the SQL dialect; it reports limit and catalog support and cannot
 * build connection URLs itself.
 */
package MiraRio;

import java.util.HashMap;

public class MariaDBDataAccess extends JdbcDataAccess {
	private DriverDataAccess mariaDbAccess;

	public MariaDBDataAccess(Connection2 connection) {
		super(connection);
		if (mariaDbAccess == null) {
			JdbcDriver driver;
			try {
				// A driver loading failure becomes an unchecked exception, so construction fails.
				driver = JdbcDriver.forClassName("cdata.jdbc.mariadb.MariaDBDriver");
			} catch (Exception e) {
				throw new RuntimeException("[MariaDB] Creating CDATAMariaDBDataAccess is failed.", e);
			}
			mariaDbAccess = new DriverDataAccess(connection, "MariaDB", driver);
			setDelegate(mariaDbAccess);
		}
	}

	@Override
	public Capabilities getCapabilities() {
		// Overwrites the inherited capabilities field with the base result before enabling the two
		// flags.
		capabilities = super.getCapabilities();
		capabilities.supportsLimit = true;
		capabilities.supportsCatalogs = true;
		return capabilities;
	}

	@Override
	public String getProductName() {
		return "MariaDB";
	}

	@Override
	protected JdbcDriver loadDriver(String url, String username, HashMap<String, String> params) throws Exception {
		return JdbcDriver.forClassName("cdata.jdbc.mariadb.MariaDBDriver");
	}

	@Override
	protected SqlDialect getDialect() {
		return mariaDbAccess.getDialect();
	}

	@Override
	protected String buildConnectionUrl(HashMap<String, String> params) throws Exception {
		throw new DataSourceException("MariaDB",
				"The CDatMariaDB could not invoked this method.");
	}

	public static boolean isMariaDbDriver(String connectionString) {
		return (!ConfigUtil.isNullOrEmpty(connectionString)
				&& (ConfigUtil.containsIgnoreCase(connectionString, "mariadb")
						|| ConfigUtil.containsIgnoreCase(connectionString, "cdata.jdbc.mariadb.MariaDBDriver")));
	}
}
