package MiraRio;

/**
 * A row of named values: the input, output and connection rows of a session.
 */
public interface ResponseRow {
    String get(String name);

    void set(String name, String value);

    void remove(String name);

    /** The names of the row's values. */
    Iterable<String> getKeys();

    /** The row's values by name (lower case): removing one removes it from the row. */
    java.util.HashMap getColumnCache();

    /** The length of the value (0 when there is none). */
    default int getPropertyLength(String name) {
        String value = get(name);
        return value == null ? 0 : value.length();
    }
}
