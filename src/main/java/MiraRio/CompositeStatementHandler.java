package MiraRio;

/**
 * The Handler of a composed query (CompositeQuery): its statement is the composed one.
 */
public class CompositeStatementHandler extends Handler<Context> {
    public CompositeStatementHandler(Context context, ReaderFactory factory, Statement2 statement, Object options) {
        super(context, factory, statement, options);
    }
}
