package MiraRio;

import java.util.List;

/**
 * Copies the items of a list that a matcher matches.
 */
public class ListFilter {
    /** Adds to dst the items of src that the matcher matches. */
    public static <T> void filter(List<? extends T> src, List<T> dst, ItemMatcher matcher) {
        for (T item : src) {
            if (matcher.match(item) == 0) {
                dst.add(item);
            }
        }
    }
}
