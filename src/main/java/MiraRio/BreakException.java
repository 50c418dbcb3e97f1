/*
 * Exception raised when rsb:break is used outside an enum or call, carrying the writer context.
 */
package MiraRio;

public class BreakException extends ScriptException
{
	public BreakException(FeedWriter _ctx)
	{
		super("rsb:break", "rsb:break can only be used within a enum or call", _ctx);
	}
}
