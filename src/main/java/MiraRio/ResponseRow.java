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

    /** An indexed row takes its values by position (setValues), each under the name the column index gives it. */
    void setIndexed(boolean indexed);

    /** The positions of the values of an indexed row, by name. */
    void setColumnIndex(java.util.HashMap<String, Integer> index);

    /** Sets each name of the column index to the value at its position; a row that is not indexed takes none. */
    void setValues(java.util.Vector<String> values);

    /** The length of the value (0 when there is none). */
    default int getPropertyLength(String name) {
        String value = get(name);
        return value == null ? 0 : value.length();
    }
}
