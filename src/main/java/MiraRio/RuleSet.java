package MiraRio;

import java.util.Arrays;
import java.util.List;

/**
 * The names of the rewrite rules a query is run through (Query.rewrite).
 */
public class RuleSet {
    /** The rules of a connection that names none of its own. */
    public static final String[] DEFAULT_RULES = new String[0];
    private final List<String> names;

    private RuleSet(String[] names) {
        this.names = Arrays.asList(names);
    }

    public static RuleSet of(String[] names) {
        return new RuleSet(names);
    }

    public List<String> getNames() {
        return names;
    }
}
