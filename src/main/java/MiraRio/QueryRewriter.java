package MiraRio;

/**
 * Walks a SELECT: its FROM tables (into the SELECT of a derived table) and its select items (into the operands of a
 * function). Each visit gives the part to keep in its place; a subclass may give another, or note what it sees.
 */
public abstract class QueryRewriter {
    public void rewrite(Statement2 statement) throws Exception {
        // Statements of other kinds are left as they are.
        if (statement instanceof ListStatement) {
            ListStatement select = (ListStatement) statement;
            for (int i = 0; i < select.getTables().size(); i++) {
                // Whatever the visit returns takes the table's place.
                select.getTables().set(i, visitTable(select.getTables().get(i)));
            }
            for (int i = 0; i < select.getColumns().size(); i++) {
                select.getColumns().set(i, visitExpression(select.getColumns().get(i)));
            }
        }
    }

    protected Table visitTable(Table table) throws Exception {
        if (table != null && table.isDerived()) {
            // The derived table's SELECT is rewritten before the table itself is returned.
            rewrite(table.getSource());
        }
        return table;
    }

    protected QueryColumn visitExpression(QueryColumn expression) throws Exception {
        if (expression instanceof FunctionExpression) {
            ObjectList<SqlExpression> operands = ((FunctionExpression) expression).getOperands();
            for (int i = 0; i < operands.size(); i++) {
                if (operands.get(i) instanceof QueryColumn) {
                    // Only QueryColumn operands are visited; a nested function is walked the same
                    // way.
                    operands.set(i, visitExpression((QueryColumn) operands.get(i)));
                }
            }
        }
        return expression;
    }
}
