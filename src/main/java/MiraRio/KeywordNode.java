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
        errorSource = aliasType.describe(definition);
        functionName = KeywordRegistry.getFunctions().get(this.definition.getName());

        try
        {
            Enumeration<ScriptAttribute> e = definition.attributes.elements();
            while (e.hasMoreElements())
            {
                ScriptAttribute keyword = e.nextElement();
                String attribute = keyword.getName();

                String on = keyword.getValue();

                expressions.put(attribute, new ScriptExpression(on, this.definition));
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

    public static void evaluateKeyword(KeywordNode kn, FeedWriter context)
        throws DataSourceException
    {
        RsbItem oldItem = context.getCurrentItem();
        RsbItem i = context.createItem();

        for (Enumeration<String> e = FeedUtils.keys(kn.expressions); e.hasMoreElements();)
        {
            String attribute = e.nextElement();
            i.setValue(attribute, kn.expressions.get(attribute).evaluate(context));
        }

        i.setParent(oldItem);

        context.call(kn.functionName, i, null, null, null);
    }
}
