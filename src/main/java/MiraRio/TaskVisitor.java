package MiraRio;

public interface TaskVisitor {

    void visit(FeedWriter writer, ScriptElement task) throws DataSourceException;

    void visitEnd(FeedWriter writer, ScriptElement task) throws DataSourceException;

    void visitError(FeedWriter writer, ScriptElement task, DataSourceException error)
        throws DataSourceException;
}
