package MiraRio;

/**
 * An expression whose value is computed when the statement runs (such as a sub-SELECT).
 */
public abstract class ScalarExpression extends SqlExpression {
    public void accept(QueryVisitor visitor) throws Exception {
    }

    /** The same operands always give the same value. */
    public boolean isDeterministic() {
        return true;
    }

    /**
     * The flag passed in is returned unchanged; isDeterministic() is not consulted here.
     */
    public boolean isCacheable(boolean isDeterministic) {
        return isDeterministic;
    }

    /** The value when there is nothing to compute it from. */
    public EvaluationResult emptyResult() {
        return EvaluationResult.none();
    }

    /**
     * forCursor is ignored, so both overloads give the same value.
     */
    public EvaluationResult emptyResult(boolean forCursor) {
        return emptyResult();
    }
}
