/*
 * Script action for a finally tag: construction checks that it sits under a try, call, each or
 * select parent, and execution runs each child's action in order between enter and exit
 * notifications on the writer.
 */
package MiraRio;

import java.util.Enumeration;

public class FinallyNode implements ScriptAction
{
    static final TagAliases FINALLY_TAG = new TagAliases("finally",
        "rsb:finally", "api:finally", "arc:finally");

    private String tagName = null;

    private ScriptElement element;

    public FinallyNode(ScriptElement elem) throws ScriptException
    {
        element = elem;

        tagName = FINALLY_TAG.resolve(element);

        // The parent is validated before its tag is inspected.
        ElementValidator.validate(element.getParent());

        // Placement check by parent tag; any other parent makes construction fail.
        if (!TryNode.TAG.matches(element.getParent().getTag()) &&
            !CallNode.TAG.matches(element.getParent().getTag()) &&
            !EachNode.TAG.matches(element.getParent().getTag()) &&
            !SelectNode.TAG.matches(element.getParent().getTag())
            )
        {
            throw new ScriptException(getTagName(),
                getTagName() + " is not allowed as a child of " +
                element.getParent().getName() + ".", element);
        }
    }

    public String getTagName()
    {
        return tagName;
    }

    @Override
    public void execute(FeedWriter ctx) throws DataSourceException
    {
        ctx.setPosition(element.position);

        ctx.enter(this);
        try
        {
            for (Enumeration e = element.getChildren().elements(); e.
                hasMoreElements(); )
            {
                // Children without an attached action are skipped.
                ScriptAction action = (ScriptAction)
                    (((ScriptElement) e.nextElement()).node);
                if (action != null)
                    action.execute(ctx);
            }
        }
        catch (DataSourceException ex)
        {
            // The writer is told of the error before it propagates, and exit still runs
            // afterwards.
            ctx.onError(this, ex);
            throw ex;
        }
        finally
        {
            ctx.exit(this);
        }
    }
}
