package MiraRio;

/**
 * rsb:script: the root of a script, and its method branches (method="GET|POST|MERGE|DELETE|GETDELETED"):
 * a branch runs only when its method is the one the script is run with.
 */
public class ScriptBlock implements ScriptAction {
    static final TagAliases TAG = new TagAliases("script", "rsb:script", "api:script", "arc:script");
    private final ScriptElement element;
    private final String method;

    public ScriptBlock(ScriptElement element) throws ScriptException {
        TAG.resolve(element);
        this.element = element;
        this.method = element.getAttribute("method");
    }

    @Override
    public void execute(FeedWriter writer) throws DataSourceException {
        if (method == null || method.equalsIgnoreCase(writer.getMethod())) {
            writer.setPosition(element.position);
            writer.enter(this);
            try {
                writer.runChildren(element, false);
            } catch (DataSourceException ex) {
                writer.onError(this, ex);
                throw ex;
            } finally {
                writer.exit(this);
            }
        }
    }
}
