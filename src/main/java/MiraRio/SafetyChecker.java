/*
 * Walks a query tree and records whether it names any system table, system view or system
 * function. isSafe returns true only when neither flag was set, and the flags are never reset by
 * this code.
 */
package MiraRio;

class SafetyChecker extends QueryRewriter {
    private boolean matchedTable = false;
    private boolean matchedFunction = false;

    public boolean isSafe() {
        return !matchedTable && !matchedFunction;
    }

    @Override
    protected Table visitTable(Table table) throws Exception {
        // Temporary and derived tables are not checked, so only named base tables are compared
        // against the system list.
        if (table != null && !table.isTemporary() && !table.isDerived()) {
            final String tableName = table.getName();
            if (SystemObjects.isSystemTable(tableName) || SystemObjects.isSystemView(tableName)) {
                matchedTable = true;
                // A match returns at once without visiting the rest of the node, since one hit
                // already decides the result.
                return table;
            }
        }

        return super.visitTable(table);
    }

    @Override
    protected QueryColumn visitExpression(QueryColumn expression) throws Exception {
        if (expression instanceof FunctionExpression) {
            final FunctionExpression function = (FunctionExpression) expression;
            // Only function calls are checked; any other expression goes straight to the default
            // visit.
            if (SystemObjects.isSystemFunction(function.getName())) {
                matchedFunction = true;
                return expression;
            }
        }

        return super.visitExpression(expression);
    }
}
