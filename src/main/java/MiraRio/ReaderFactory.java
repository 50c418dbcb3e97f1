package MiraRio;

/**
 * Creates the Reader of a table of a SELECT.
 */
public interface ReaderFactory {
    Reader createReader(Statement2 statement, Context context, Table table, JoinDirection direction) throws Exception;
}
