package MiraRio;

/** One setting given to a component's config call: "Name=value" sets it, "Name" alone reads it. */
public class ConfigSetting {
    private final String name;
    private final String value;

    public ConfigSetting(String text) {
        int eq = text.indexOf('=');
        name = (eq < 0 ? text : text.substring(0, eq)).trim();
        value = eq < 0 ? null : text.substring(eq + 1).trim();
    }

    public boolean isNamed(String n) {
        return name.equalsIgnoreCase(n);
    }

    public boolean isGet() {
        return value == null;
    }

    public String getString() {
        return value;
    }

    public boolean getBoolean() {
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public int getInt() {
        return Integer.parseInt(value);
    }
}
