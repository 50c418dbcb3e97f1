package MiraRio;

/**
 * Tells whether an item matches: 0 when it does.
 */
public interface ItemMatcher<T> {
    int match(T item);
}
