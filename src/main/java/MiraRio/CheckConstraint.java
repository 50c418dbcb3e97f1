/*
 * Builds a check constraint from a script element's attributes and decides whether it holds while
 * a feed is written. The constructor reads attr, item, action and value, rejects any other
 * attribute, and requires exactly one of attr or value. At evaluation, a constraint without value
 * defers to the base class default check with operation hasvalue, while one with value passes when
 * the evaluated text is non-empty and not "false".
 */
package MiraRio;

import java.util.Enumeration;

public class CheckConstraint extends BaseConstraint
{
    /**
     * Tag names accepted for this element; resolve returns the one the element uses, which then
     * labels every error message.
     */
    static final TagAliases CHECK_TAG = new TagAliases("check",
        "rsb:check", "api:check", "arc:check");

    private String tagName = null;
    private ScriptExpression valueExpr = null;

    public CheckConstraint(ScriptElement elem) throws ScriptException
    {
        element = elem;

        tagName = CHECK_TAG.resolve(element);

        // now go through all the attributes
        String attName = null;
        String attValue = null;
        // No attribute below sets compareValue, so it stays null for this constraint.
        compareValue = null;

        for (Enumeration e = element.attributes.elements();
            e.hasMoreElements(); )
        {
            ScriptAttribute attr = (ScriptAttribute) e.nextElement();
            attName = attr.getName();
            attValue = attr.getValue();
            // Names match case-insensitively, so ATTR and attr are the same attribute; a repeated
            // attribute overwrites the earlier value.
            if (attName.equalsIgnoreCase("attr") )
            {
                attrExpr = new ScriptExpression(attValue, element);
            }
            else if (attName.equalsIgnoreCase("item") )
            {
                itemExpression = new ScriptExpression(attValue, element);
            }
            else if (attName.equalsIgnoreCase("action") )
            {
                action = attValue;
            }
            else if (attName.equalsIgnoreCase("value") )
            {
                valueExpr = new ScriptExpression(attValue, element);
            }
            else
            {
                throw new ScriptException(tagName,
                    "Unknown attribute " + attName + ".", element);
            }
        }

        // The operation is fixed to hasvalue; no attribute can change it.
        operation = "hasvalue";

        // Either column or expression value must be specified.
        if (attrExpr == null && valueExpr == null)
        {
            throw new ScriptException(tagName, 
                "Attribute 'attr' or 'value' must be specified for " +
                tagName + ".", element);
        }

        // After these two checks exactly one of attrExpr and valueExpr is set.
        if (valueExpr != null && attrExpr != null)
        {
            throw new ScriptException(tagName, 
                "If 'value' is specified 'attr' may not be specfied in " +
                tagName + ".", element);
        }
    }

    @Override
    protected boolean isSatisfied(FeedWriter ctx)
        throws DataSourceException
    {
        return check(this, ctx);
    }

    /**
     * Checks the constraint; when value= is set, the evaluated value must be
     * non-empty and not "false".
     */
    public static boolean check(CheckConstraint constraint, FeedWriter ctx)
        throws DataSourceException
    {
        if (constraint.valueExpr == null)
        {
            // Without value=, the result comes from BaseConstraint.checkDefault, which sees the
            // attr, item and action read in the constructor.
            return BaseConstraint.checkDefault(constraint, ctx);
        }
        else
        {
            String value = constraint.valueExpr.evaluate(ctx);
            // The "false" test ignores case, so "FALSE" fails the check while "0" or "no" passes.
            return (value != null && !value.equals("")
                &&
                !value.equalsIgnoreCase("false"));
        }
    }

    @Override
    public String getTagName()
    {
        return tagName;
    }
}
