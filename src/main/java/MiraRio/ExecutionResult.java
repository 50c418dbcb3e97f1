package MiraRio;

/**
 * The result of a QueryProcessor's execute(): the cursor over its rows.
 */
public class ExecutionResult {
    private final ResultCursor cursor;

    public ExecutionResult(ResultCursor cursor) {
        this.cursor = cursor;
    }

    public ResultCursor getCursor() {
        return cursor;
    }
}
