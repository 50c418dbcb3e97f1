package MiraRio;

/**
 * The base of a procedure op that runs other commands: its session, and its request settings (row: the session's
 * input with the connection's properties).
 */
public abstract class BaseQueryFunction {
    protected DatabaseSession session;
    protected ResponseRow row;

    protected void initialize(DatabaseSession session) throws DataSourceException {
        this.session = session;
        row = session.getConnection();
        ConfigUtil.copySettings(session.getRoot(), row, true);
    }

    public String getDescription() {
        return getClass().getSimpleName();
    }
}
