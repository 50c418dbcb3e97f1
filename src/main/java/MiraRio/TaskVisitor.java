/*
 * Callbacks given the writer and task when a task is visited, when it ends, and when a
 * DataSourceException occurs.
 */
package MiraRio;

public interface TaskVisitor {

    void visit(FeedWriter writer, ScriptAction task) throws DataSourceException;

    void visitEnd(FeedWriter writer, ScriptAction task) throws DataSourceException;

    void visitError(FeedWriter writer, ScriptAction task, DataSourceException error)
        throws DataSourceException;
}
