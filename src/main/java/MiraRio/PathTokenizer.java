package MiraRio;

import java.util.StringTokenizer;

/**
 * Splits a JSONPath such as "$.entries[0].name" into its steps.
 */
public class PathTokenizer extends StringTokenizer {
    public PathTokenizer(String path) {
        super(path, ".");
    }
}
