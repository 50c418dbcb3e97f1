package MiraRio;

/**
 * A part of a statement that is neither a column, a condition nor a table (such as a hint), as text.
 */
public class SqlFragment {
    private final String text;

    public SqlFragment(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
