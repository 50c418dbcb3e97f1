/*
 * A logical condition that joins two column expressions with the AND operator.
 */
package MiraRio;

/**
 * left AND right.
 */
public class AndExpression extends LogicalCondition {
    public AndExpression(ColumnExpression left, ColumnExpression right) {
        super("AND", left, right);
    }
}
