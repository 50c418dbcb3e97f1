package MiraRio;

/**
 * The first step of preparing a SELECT: the query its readers run, made of the handler's statement.
 */
public class ReaderState extends AbstractProcessor {
    private Query query;

    public ReaderState(Context context) {
        super(context);
    }

    public Query getQuery() {
        return query;
    }

    @Override
    protected void initialize(Object context) {
        query = null;
    }

    @Override
    protected Object process(Handler state, Object context) {
        query = new Query(state.getStatement());
        return query;
    }

    @Override
    protected Object handle(Request request, Object context) {
        return null;
    }
}
