package MiraRio;

/**
 * The kind of an ExpressionValue.
 */
public enum ValueType {
    /**
     * A value is exactly one of these three kinds.
     */
    NULL, STRING, NUMBER
}
