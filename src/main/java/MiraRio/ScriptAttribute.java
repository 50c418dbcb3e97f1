package MiraRio;

/**
 * One attribute of a ScriptElement: [prefix:]name="value".
 */
public class ScriptAttribute {
    private final String qualifiedName;
    private final String value;

    public ScriptAttribute(String qualifiedName, String value) {
        this.qualifiedName = qualifiedName;
        this.value = value;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    /** The name without its prefix. */
    public String getName() {
        return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
    }

    /** The prefix, "" when there is none. */
    public String getPrefix() {
        int colon = qualifiedName.indexOf(':');
        return colon == -1 ? "" : qualifiedName.substring(0, colon);
    }

    public String getValue() {
        return value;
    }
}
