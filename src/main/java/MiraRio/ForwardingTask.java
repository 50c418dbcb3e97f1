/*
 * Runs a query and reports only the count of affected rows.
 */
package MiraRio;

class ForwardingTask extends AbstractQueryExecutor {
    @Override
    protected void processResults(ResultCursor cursor) throws Exception {
        writeAffectedRows(cursor);
    }
}
