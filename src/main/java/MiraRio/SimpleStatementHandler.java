package MiraRio;

/**
 * The Handler of a SELECT of one query.
 */
public class SimpleStatementHandler extends Handler<Context> {
    public SimpleStatementHandler(Context context, ReaderFactory factory, Statement2 statement, Object options) {
        super(context, factory, statement, options);
    }
}
