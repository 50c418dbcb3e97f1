package MiraRio;

/**
 * Checks that a keyword that must sit inside another one has a parent element.
 */
public class ElementValidator {
    public static void validate(ScriptElement parent) throws ScriptException {
        if (parent == null) {
            throw new ScriptException("rsb:script", "The keyword must be placed inside another keyword.", parent);
        }
    }
}
