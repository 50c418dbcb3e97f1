/*
 * Scalar expression wrapping a select node; it reports itself as neither deterministic nor
 * cacheable, gives an empty result in both forms, and deep-clones the wrapped node so copies do
 * not share it.
 */
package MiraRio;

public final class WrappedSelect extends ScalarExpression {
    private final QueryNode select;

    public WrappedSelect(final QueryNode select) {
        this.select = select;
    }

    @Override
    public void accept(final QueryVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public boolean isDeterministic() {
        return false;
    }

    @Override
    public boolean isCacheable(final boolean isDeterministic) {
        return false;
    }

    @Override
    public EvaluationResult emptyResult() {
        return EvaluationResult.none();
    }

    @Override
    public EvaluationResult emptyResult(final boolean forCursor) {
        return EvaluationResult.none();
    }

    public QueryNode getSelect() {
        return select;
    }

    @Override
    public Object clone() {
        // A null select stays null in the clone instead of raising an exception.
        final QueryNode cloned = select != null ? (QueryNode) select.clone() : null;
        return new WrappedSelect(cloned);
    }
}
