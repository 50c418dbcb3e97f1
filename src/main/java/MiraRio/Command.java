package MiraRio;

/**
 * An operation that a script op runs: it reads its inputs from the session and pushes its result rows.
 */
public interface Command {
    void execute(DatabaseSession session) throws DataSourceException;

    String getDescription();
}
