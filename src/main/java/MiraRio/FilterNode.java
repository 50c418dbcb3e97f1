/*
 * Compares a column with a subquery: the query node is wrapped as the right operand, while the
 * bare node and a negation flag are kept for visitors.
 */
package MiraRio;

public final class FilterNode extends ComparisonExpression
{
    private final boolean negated;
    private final QueryNode table;
    
    public FilterNode(final ColumnExpression columnExpression, final QueryNode queryNode, final boolean negated, final ComparisonOperator operator) {
        super(columnExpression, operator, new WrappedSelect(queryNode));
        this.table = queryNode;
        this.negated = negated;
    }
    
    @Override
    public boolean isConstant() {
        // Never constant, as the right side is a query.
        return false;
    }
    
    @Override
    public void accept(final QueryVisitor queryVisitor) throws Exception {
        queryVisitor.visit(this);
    }
    
    public QueryNode getTable() {
        return this.table;
    }
    
    public boolean isNegated() {
        return this.negated;
    }
    
    @Override
    public Object clone() {
        // Clones column and query; the constructor then wraps the copied query anew.
        return new FilterNode((ColumnExpression)this.getLeft().clone(), (QueryNode)this.getTable().clone(), this.isNegated(), this.getOperator());
    }
}
