/*
 * Parses the text once, in the constructor, into a name, an optional index and a value; the
 * getters only read those fields.
 */
package MiraRio;

/**
 * A named setting given to a component's config hook: "Name" or "Name[i]" reads it, "Name=Value" writes it.
 */
public class ConfigSetting {
    private final String name;
    private final String value;
    private final int index;
    private final boolean get;

    public ConfigSetting(String text) {
        int eq = text.indexOf('=');
        get = eq < 0;
        String key = (get ? text : text.substring(0, eq)).trim();
        value = get ? "" : text.substring(eq + 1).trim();
        int bracket = key.indexOf('[');
        // For "Name[2]=x" the key is "Name[2]", so index is 2, name is "Name" and value is "x". A
        // non-numeric index gives -1; the key's last character is taken as the closing bracket.
        index = bracket < 0 ? -1 : ConfigUtil.parseInt(key.substring(bracket + 1, key.length() - 1), -1);
        name = bracket < 0 ? key : key.substring(0, bracket);
    }

    public String getName() {
        return name;
    }

    public boolean isNamed(String name) {
        return this.name.equalsIgnoreCase(name);
    }

    public boolean isGet() {
        return get;
    }

    public String getString() {
        return value;
    }

    public boolean getBoolean() {
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public int getInt() {
        // Throws NumberFormatException on a read, whose value is "", and on any non-integer value.
        return Integer.parseInt(value);
    }

    public int getIndex() {
        return index;
    }
}
