package MiraRio;

import java.util.Enumeration;

/**
 * A condition keyword (check, equals, exists): when the condition holds its children run; when it fails with
 * action="break", the enclosing call stops (a BreakException).
 */
public abstract class BaseConstraint implements ScriptAction {
    protected ScriptElement element;
    protected ScriptExpression attrExpr;
    protected ScriptExpression itemExpression;
    protected ScriptExpression valueExpr;
    protected String compareValue;
    protected String action;
    protected String operation;

    public abstract String getTagName();

    protected boolean isSatisfied(FeedWriter ctx) throws DataSourceException {
        return checkDefault(this, ctx);
    }

    /** Tests the value of attr (of the item named by item=, else the current item) by the operation; "notnull" without attr tests the item. */
    public static boolean checkDefault(BaseConstraint constraint, FeedWriter ctx) throws DataSourceException {
        // An item= that names no item gives a null item, so every operation fails.
        RsbItem item = constraint.itemExpression == null ? ctx.getCurrentItem() : ctx.getItem(constraint.itemExpression.evaluate(ctx));
        String value = item == null || constraint.attrExpr == null ? null : (String) item.getValue(constraint.attrExpr.evaluate(ctx), -1);
        // A value expression, when present, replaces the literal compareValue.
        String other = constraint.valueExpr == null ? constraint.compareValue : constraint.valueExpr.evaluate(ctx);
        if (constraint.operation.equals("equals")) {
            return value != null && value.equals(other);
        }
        if (constraint.operation.equals("equalsignorecase")) {
            return value != null && value.equalsIgnoreCase(other);
        }
        if (constraint.operation.equals("hasvalue")) {
            return value != null && value.length() > 0;
        }
        // Any other operation, such as notnull: without attr it tests that the item exists, with
        // attr that the value is not null.
        return constraint.attrExpr == null ? item != null : value != null;
    }

    @Override
    public void execute(FeedWriter ctx) throws DataSourceException {
        ctx.setPosition(element.position);
        ctx.enter(this);
        try {
            if (isSatisfied(ctx)) {
                ctx.runChildren(element, false);
            } else if ("break".equalsIgnoreCase(action)) {
                throw new BreakException(ctx);
            }
        } catch (DataSourceException ex) {
            // The error is reported to the context and rethrown. exit still runs in the finally,
            // so enter and exit stay paired.
            ctx.onError(this, ex);
            throw ex;
        } finally {
            ctx.exit(this);
        }
    }
}
