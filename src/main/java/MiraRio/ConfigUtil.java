package MiraRio;

import java.util.ArrayList;

/**
 * General string and conversion helpers.
 */
public class ConfigUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static int parseInt(String s, int defaultValue) {
        if (isNullOrEmpty(s)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static String[] split(String s, boolean trim, char separator) {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == separator) {
                String part = s.substring(start, i);
                parts.add(trim ? part.trim() : part);
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    public static String getMessage(Throwable t) {
        if (t == null) {
            return null;
        }
        String message = t.getMessage();
        return isNullOrEmpty(message) ? t.toString() : message;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** a from offsetA equals b from offsetB, in any case (an offset of 1 skips a prefix such as '@' or '?'). */
    public static boolean matchesName(String a, int offsetA, String b, int offsetB) {
        return a != null && b != null && offsetA <= a.length() && offsetB <= b.length()
                && a.length() - offsetA == b.length() - offsetB && a.regionMatches(true, offsetA, b, offsetB, a.length() - offsetA);
    }

    public static boolean startsWith(String s, String prefix) {
        return s != null && s.startsWith(prefix);
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        return s != null && s.length() >= suffix.length() && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** "true" in any case is true; empty is the default; anything else is false. */
    public static boolean parseBoolean(String s, boolean defaultValue) {
        return isNullOrEmpty(s) ? defaultValue : "true".equalsIgnoreCase(s.trim());
    }
}
