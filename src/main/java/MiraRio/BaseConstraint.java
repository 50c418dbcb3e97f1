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
    public static boolean checkDefault(BaseConstraint con, FeedWriter ctx) throws DataSourceException {
        RsbItem item = con.itemExpression == null ? ctx.getCurrentItem() : ctx.getItem(con.itemExpression.evaluate(ctx));
        String value = item == null || con.attrExpr == null ? null : (String) item.getValue(con.attrExpr.evaluate(ctx), -1);
        String other = con.valueExpr == null ? con.compareValue : con.valueExpr.evaluate(ctx);
        if (con.operation.equals("equals")) {
            return value != null && value.equals(other);
        }
        if (con.operation.equals("equalsignorecase")) {
            return value != null && value.equalsIgnoreCase(other);
        }
        if (con.operation.equals("hasvalue")) {
            return value != null && value.length() > 0;
        }
        return con.attrExpr == null ? item != null : value != null;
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
            ctx.onError(this, ex);
            throw ex;
        } finally {
            ctx.exit(this);
        }
    }
}
