package MiraRio;

/**
 * Called once the rows of an op are all given, with the rows.
 */
public interface BatchHandler {
    void onComplete(java.util.ArrayList<ResponseRow> rows) throws DataSourceException;
}
