package MiraRio;

/**
 * The select item * (or t.*): every column of the table.
 */
public class WildcardColumn extends QueryColumn {
    public WildcardColumn() {
        // Always named "*", with null as the second argument.
        super("*", null);
    }
}
