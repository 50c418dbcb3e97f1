/*
 * Runs the command's SQL by preparing it through QueryExecutor, then executing it with the
 * parameters and row limit.
 */
package MiraRio;

public class ResultLoader extends QueryCommand {
    public ResultLoader() {

    }

    @Override
    public ResultCursor executeQuery() throws Exception {
        QueryExecutor loader = new QueryExecutor(this.connection, this.getOptions());
        // The prepared statement is also kept on the command.
        this.statement = loader.prepare(new RequestHandle(this.sql, this.getParameterValues(), null, null));
        return loader.execute(this.statement, this.parameters, this.getMaxRows());
    }
}
