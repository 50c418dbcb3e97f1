package MiraRio;

import java.util.Map;
import java.util.TreeMap;

/**
 * The session's "connection" object: the connection properties, read case-insensitively.
 */
public class Connection2 {
    private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public Connection2(Map<String, String> properties) {
        this.properties.putAll(properties);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    /** Checks a constraint of the connection on an operation: a named constraint is a permission it must have. */
    public void applyConstraint(String constraintType, String operation) throws DataSourceException {
        if (!ConfigUtil.isNullOrEmpty(constraintType)) {
            requirePermission(constraintType, operation);
        }
    }

    /**
     * Checks that the connection may use a permission (such as "diskio") for an operation. A driver run in the
     * caller's own process has every permission; nothing here takes one away.
     */
    public void requirePermission(String permission, String operation) throws DataSourceException {
    }

    /** Sets a property for the rest of the connection (such as the PKCE verifier of an authorization URL). */
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
