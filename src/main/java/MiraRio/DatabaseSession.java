/*
 * Declares the operations a data-source session offers. These include reading root, schema,
 * metadata and connection rows, and reading and writing named properties, some by index. It also
 * covers committing, calling named operations, selecting arrays of rows, and executing commands
 * with an optional input row and binding. Every method except the four row getters and
 * getAttribute declares DataSourceException.
 */
package MiraRio;

public interface DatabaseSession
{
    ResponseRow getRoot();
    ResponseRow getSchema();
    ResponseRow getMetadata();
    /**
     * getPropertyCount together with getPropertyAt lets a caller walk the indexed values stored
     * under one key; putValue writes one such value at a given index.
     */
    int getPropertyCount(String name) throws DataSourceException;
    String getProperty(String key) throws DataSourceException;
    String getPropertyAt(String key, int index) throws DataSourceException;
    void putString(String key, String value) throws DataSourceException;
    void putValue(String key, String value, int index) throws DataSourceException;
    ResponseRow getConnection();
    void commit() throws DataSourceException;
    void setProperty(String name, String value) throws DataSourceException;
    String lookup(String key) throws DataSourceException;
    void call(String operation) throws DataSourceException;
    void call(String operation, ResponseRow input, ConnectorBinding binding, ResponseRow output, ResponseRow result) throws DataSourceException;
    ResponseRow[] selectAll(String name, ResponseRow row) throws DataSourceException;
    ResponseRow[] selectRange(String name, ResponseRow input, ResponseRow range) throws DataSourceException;
    Object getAttribute(String name);
    /**
     * The three execute methods differ only in how much context they pass: the command alone, the
     * command plus a row, or the command plus a row and a binding. queryAll is the only command
     * method here that returns rows.
     */
    void execute(Command command) throws DataSourceException;
    void executeWith(Command command, ResponseRow row) throws DataSourceException;
    void executeWithMode(Command command, ResponseRow row, ConnectorBinding binding) throws DataSourceException;
    ResponseRow[] queryAll(Command command, ResponseRow row) throws DataSourceException;
    Object getObject(String name) throws DataSourceException;
    void setAttribute(String name, Object value) throws DataSourceException;
}
