/*
 * Matches a wildcard over the whole value: pattern and value advance together, and at each * the
 * rest of the pattern is tried from every later value position.
 */
package MiraRio;

/**
 * Matches a value against a wildcard pattern: * stands for any run of characters, ? for one character.
 */
public class PatternMatcher {
    public static boolean matches(String value, String pattern) {
        return matches(value, 0, pattern, 0);
    }

    private static boolean matches(String value, int v, String pattern, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '*') {
                // The longest run is tried first, down to an empty one; for example, a*c on abc
                // tries position 3, then matches at 2.
                for (int i = value.length(); i >= v; i--) {
                    if (matches(value, i, pattern, p + 1)) {
                        return true;
                    }
                }
                return false;
            }
            if (v >= value.length() || (c != '?' && c != value.charAt(v))) {
                return false;
            }
            v++;
            p++;
        }
        // The pattern is used up, so the value must be used up as well.
        return v == value.length();
    }
}
