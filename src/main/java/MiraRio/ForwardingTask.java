package MiraRio;

class ForwardingTask extends AbstractQueryExecutor {
    @Override
    protected void execute(ResultCursor cursor) throws Exception {
        writeAffectedRows(cursor);
    }
}
