package MiraRio;

import java.nio.file.FileSystems;
import java.nio.file.Paths;

/**
 * Matches a file name against a glob pattern: '*', '?' and '[...]' ('[!...]' for "not").
 */
class WildcardMatcher {
    static boolean matches(String name, String pattern) {
        return FileSystems.getDefault().getPathMatcher("glob:" + pattern).matches(Paths.get(name));
    }
}
