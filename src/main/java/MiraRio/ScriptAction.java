package MiraRio;

/**
 * A compiled keyword of a script, run by the FeedWriter.
 */
public interface ScriptAction {
    void execute(FeedWriter writer) throws DataSourceException;
}
