package MiraRio;

/**
 * The operator of a ComparisonExpression, with its SQL text.
 */
public enum ComparisonOperator {
    EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="), LIKE("LIKE"), IN("IN"),
    IS_NULL("IS NULL"), IS_NOT_NULL("IS NOT NULL");

    private final String text;

    ComparisonOperator(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** The operator written as text ("=", "!=", ">=", "like", ...); null for none. */
    public static ComparisonOperator of(String text) {
        for (ComparisonOperator op : values()) {
            if (op.text.equalsIgnoreCase(text)) {
                return op;
            }
        }
        return "!=".equals(text) ? NOT_EQUAL : null;
    }
}
