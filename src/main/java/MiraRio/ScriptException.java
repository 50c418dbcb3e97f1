package MiraRio;

/**
 * An error in a script: a keyword that can't be compiled or run. The code is the keyword's tag name;
 * the last argument tells where it was found (the element, or the writer running the script).
 */
public class ScriptException extends DataSourceException {
    public ScriptException(String tag, String message, ScriptElement where) {
        super(tag, message);
    }

    public ScriptException(String tag, String message, FeedWriter where) {
        super(tag, message);
    }
}
