package MiraRio;

/**
 * A request for the rows of a join, handed to a processor with its context.
 */
public class Request<T> {
    private final T context;

    public Request(T context) {
        this.context = context;
    }

    public T getContext() {
        return context;
    }
}
