package MiraRio;

import java.util.Arrays;
import java.util.List;

/**
 * The names one keyword goes by: the bare name and its rsb:, api: and arc: forms.
 */
public class TagAliases {
    private final List<String> names;

    public TagAliases(String... names) {
        this.names = Arrays.asList(names);
    }

    public boolean matches(String tag) {
        return names.contains(tag);
    }

    /** The element's tag name as written, checked to be one of these names. */
    public String resolve(ScriptElement element) throws ScriptException {
        if (!matches(element.getName())) {
            throw new ScriptException(names.get(0), "The element " + element.getName() + " is not a " + names.get(0) + " keyword.", element);
        }
        return element.getName();
    }
}
