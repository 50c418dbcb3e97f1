package MiraRio;

/**
 * Takes the rows a metadata request reads (e.g. EntityLoader's directory extension properties): each call
 * finds one row in the session's result row (getSchema()).
 */
public interface MetadataProvider {
    void handleResponse(DatabaseSession session) throws DataSourceException;
}
