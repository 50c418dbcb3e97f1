package MiraRio;

import java.util.HashMap;
import java.util.Map;

/**
 * A sync target reached through a driver of the maker's kind: its URL is jdbc:NAME:Name=value;... of the connection's
 * properties, and its dialect quotes names as the target reports.
 */
public class DriverDataAccess extends JdbcDataAccess {
    private final String name;
    private final JdbcDriver driver;

    public DriverDataAccess(Connection2 connection, String name, JdbcDriver driver) {
        super(connection);
        this.name = name;
        this.driver = driver;
    }

    @Override
    public String getProductName() {
        return name;
    }

    @Override
    protected JdbcDriver loadDriver(String url, String username, HashMap<String, String> params) {
        return driver;
    }

    @Override
    protected String buildConnectionUrl(HashMap<String, String> params) {
        StringBuilder url = new StringBuilder("jdbc:").append(name.toLowerCase()).append(':');
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(param.getKey()).append('=').append(param.getValue()).append(';');
        }
        return url.toString();
    }

    /** The target's dialect; an error when the target can't be reached. */
    @Override
    protected SqlDialect getDialect() {
        try {
            return SqlDialect.of(getConnection());
        } catch (Exception e) {
            throw new IllegalStateException("[" + name + "] " + ConfigUtil.getMessage(e), e);
        }
    }
}
