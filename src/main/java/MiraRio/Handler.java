package MiraRio;

/**
 * Holds the statement of a SELECT with its context and reader factory, and runs the processors that prepare it.
 */
public abstract class Handler<T> {
    private final T context;
    private final ReaderFactory factory;
    private final Statement2 statement;

    protected Handler(T context, ReaderFactory factory, Statement2 statement, Object options) {
        this.context = context;
        this.factory = factory;
        this.statement = statement;
    }

    /** Runs the processor on this handler's statement. */
    public Object accept(AbstractProcessor processor) throws Exception {
        processor.initialize(context);
        return processor.process(this, context);
    }

    public Statement2 getStatement() {
        return statement;
    }

    public T getContext() {
        return context;
    }

    public ReaderFactory getFactory() {
        return factory;
    }
}
