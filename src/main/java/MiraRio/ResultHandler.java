/*
 * Executor handling results by passing the cursor straight to inherited writeRows.
 */
package MiraRio;

class ResultHandler extends AbstractQueryExecutor{
    @Override
    protected void processResults(ResultCursor cursor) throws Exception {
        writeRows(cursor);
    }
}
