package MiraRio;

/**
 * A step of preparing a SELECT that a Handler runs (Handler.accept): initialize it with the context, then process
 * the handler's statement; a join is handed over as a Request.
 */
public abstract class AbstractProcessor {
    protected final Context context;

    protected AbstractProcessor(Context context) {
        this.context = context;
    }

    protected abstract void initialize(Object context);

    protected abstract Object process(Handler state, Object context) throws Exception;

    protected abstract Object handle(Request request, Object context) throws Exception;
}
