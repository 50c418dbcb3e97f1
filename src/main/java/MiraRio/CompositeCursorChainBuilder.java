package MiraRio;

/**
 * Builds the reader chain of a composed query: the tables of its first query.
 */
public class CompositeCursorChainBuilder extends CursorChainBuilder {
    CompositeCursorChainBuilder(Context context, ReaderFactory factory, Query query) {
        super(context, factory, query);
    }
}
