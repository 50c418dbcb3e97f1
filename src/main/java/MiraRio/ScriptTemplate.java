package MiraRio;

/**
 * A script compiled from a keyword (the info script of InfoScriptBuilder): its text, built from parts.
 */
public class ScriptTemplate {
    private String text = "";

    /** A template of the keyword name, for the script at location. */
    public ScriptTemplate(String name, String location) {
    }

    /** Sets the text from its parts; null parts are left out. */
    public void setParts(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part == null ? "" : part);
        }
        text = sb.toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
