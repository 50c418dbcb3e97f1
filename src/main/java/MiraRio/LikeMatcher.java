package MiraRio;

import java.util.regex.Pattern;

/**
 * LIKE patterns: what a pattern asks (Exact 'a', StartsWith 'a%', EndsWith '%a', Contains '%a%', any other Pattern)
 * and whether a value matches one (in any case; % any text, _ one character; ESCAPE c: c% is %, c_ is _).
 */
public class LikeMatcher {
    public enum MatchType { Exact, StartsWith, EndsWith, Contains, Pattern }

    public static MatchType getMatchType(String pattern) {
        String p = pattern == null ? "" : pattern;
        String inner = p.replaceAll("^%|%$", "");
        if (inner.contains("%") || p.contains("_") || inner.isEmpty() && !p.isEmpty()) {
            return MatchType.Pattern;
        }
        boolean start = p.startsWith("%"), end = p.endsWith("%") && p.length() > 1;
        return start && end ? MatchType.Contains : start ? MatchType.EndsWith : end ? MatchType.StartsWith : MatchType.Exact;
    }

    public static boolean matches(String value, String pattern) {
        return matches(value, pattern, "");
    }

    /** LIKE ... ESCAPE: the escape character makes the character after it (%, _ or itself) stand for itself. */
    public static boolean matches(String value, String pattern, String escape) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            boolean escaped = !escape.isEmpty() && c == escape.charAt(0) && i + 1 < pattern.length();
            c = escaped ? pattern.charAt(++i) : c;
            regex.append(c == '%' && !escaped ? ".*" : c == '_' && !escaped ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }
}
