/*
 * Runs a script element as a call to a registered function. The constructor looks up the function
 * by the element's name and compiles each attribute into an expression. execute wraps evaluation
 * in the writer's enter and exit calls. evaluateKeyword evaluates every expression into a fresh
 * item whose parent is the item that was current before the call, then passes that item to the
 * function.
 */
package MiraRio;

import java.util.Enumeration;
import java.util.HashMap;

public class KeywordNode implements ScriptAction
{
    static final NodeDescriptor aliasType = new NodeDescriptor("alias", null,
                                                                  null,
                                                                  null);

    private String errorSource = null;
    private ScriptElement definition;
    protected HashMap<String, ScriptExpression> expressions = new HashMap<>();
    protected String functionName = "";

    public KeywordNode(ScriptElement definition)
        throws ScriptException
    {
        this.definition = definition;
        // errorSource labels the element in the parse error raised below.
        errorSource = aliasType.describe(definition);
        functionName = KeywordRegistry.getFunctions().get(this.definition.getName());

        try
        {
            Enumeration<ScriptAttribute> e = definition.attributes.elements();
            while (e.hasMoreElements())
            {
                ScriptAttribute attr = e.nextElement();
                String name = attr.getName();

                String value = attr.getValue();

                // Expressions are keyed by attribute name, so a repeated name keeps only the last
                // expression.
                expressions.put(name, new ScriptExpression(value, this.definition));
            }
        }
        catch (DataSourceException e)
        {
            throw new ScriptException(errorSource,
                                        "Unable to parse keyword: " + e.getMessage(),
                                        this.definition);
        }
    }

    @Override
    public void execute(FeedWriter context)
        throws DataSourceException
    {
        context.setPosition(this.definition.position);
        context.enter(this);

        try
        {
            evaluateKeyword(this, context);
        }
        catch (DataSourceException e)
        {
            context.onError(this, e);
            throw e;
        }
        finally
        {
            context.exit(this);
        }
    }

    public static void evaluateKeyword(KeywordNode keyword, FeedWriter context)
        throws DataSourceException
    {
        // The current item is captured before createItem, so the new item's parent is the item in
        // scope when the keyword ran.
        RsbItem oldItem = context.getCurrentItem();
        RsbItem item = context.createItem();

        for (Enumeration<String> e = FeedUtils.keys(keyword.expressions); e.hasMoreElements();)
        {
            String attribute = e.nextElement();
            item.setValue(attribute, keyword.expressions.get(attribute).evaluate(context));
        }

        item.setParent(oldItem);

        context.call(keyword.functionName, item, null, null, null);
    }
}
