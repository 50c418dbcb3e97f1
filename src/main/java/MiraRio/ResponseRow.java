package MiraRio;

/**
 * A row of named values: the input, output and connection rows of a session.
 */
public interface ResponseRow {
    String get(String name);

    void set(String name, String value);

    void remove(String name);
}
