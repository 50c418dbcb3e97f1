package MiraRio;

/**
 * A side of a comparison as the table resolves it: its column (null when it is no column of the table) or its
 * literal text.
 */
public class ConditionOperand {
    public Column column;
    public String literal;
}
