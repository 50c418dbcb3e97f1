package MiraRio;

import java.util.Enumeration;
import java.util.HashMap;

public class KeywordNode implements TemplateNode
{
    static final NodeDescriptor aliasType = new NodeDescriptor("alias", null,
                                                                  null,
                                                                  null);

    private String errorSource = null;
    private NodeDefinition definition;
    protected HashMap<String, AttributeExpression> expressions = new HashMap<>();
    protected String functionName = "";

    public KeywordNode(NodeDefinition definition)
        throws TemplateParseException
    {
        this.definition = definition;
        errorSource = aliasType.describe(definition);
        functionName = (String) FunctionRegistry.getFunctions().get(this.definition.getName());

        try
        {
            Enumeration<AttributeDefinition> e = definition.attributes.elements();
            while (e.hasMoreElements())
            {
                AttributeDefinition keyword = e.nextElement();
                String attribute = keyword.getName();

                String on = keyword.getValue();

                expressions.put(attribute, new AttributeExpression(on, this.definition));
            }
        }
        catch (DataSourceException e)
        {
            throw new TemplateParseException(errorSource,
                                        "Unable to parse keyword: " + e.getMessage(),
                                        this.definition);
        }
    }

    @Override
    public void accept(FeedWriter context)
        throws DataSourceException
    {
        context.setLineNumber(this.definition.lineNumber);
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
        FeedItem oldItem = context.getCurrentItem();
        FeedItem i = context.createItem();

        for (Enumeration<String> e = ConfigUtil.keys(kn.expressions); e.hasMoreElements();)
        {
            String attribute = e.nextElement();
            i.put(attribute, kn.expressions.get(attribute).evaluate(context));
        }

        i.setParent(oldItem);

        context.call(kn.functionName, i, null, null, null);
    }
}
