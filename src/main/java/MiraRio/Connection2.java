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
}
