package MiraRio;

class ResultHandler extends BaseResultHandler{
    @Override
    protected void processResult(ResultCursor cursor) throws Exception {
        writeRows(cursor);
    }
}
