/*
 * Runs UNION and UNION ALL queries by giving each side its own reader and merging their rows.
 * buildChain walks the composed statement through chain, which turns each CompositeQuery into a
 * UnionReader over its two sides and gives each plain side an ordinary reader chain. Only the
 * outermost reader gets the row limit. A UnionReader must be opened before it is fetched: open
 * opens both sides and checks that their column counts match, and the first fetch reads the left
 * side and then the right into one buffer.
 */
package MiraRio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Builds the reader of a composed query (CompositeQuery, UNION [ALL]): the reader chain of each side, then the rows of
 * the left side and of the right one, in the columns of the left (UNION: each distinct row once; UNION ALL: all).
 */
public class CompositeCursorChainBuilder extends CursorChainBuilder {
    CompositeCursorChainBuilder(Context context, ReaderFactory factory, Query query) {
        super(context, factory, query);
    }

    @Override
    protected Reader buildChain(Handler<Context> state) throws Exception {
        // Only an Execution context supplies options; any other context leaves the reader without
        // a row limit.
        Options options = state.getContext() instanceof Execution ? ((Execution) state.getContext()).getOptions() : null;
        Reader reader = chain((CompositeQuery) state.getStatement(), state);
        // Only this outer reader gets maxRows (-1 when unset or not positive). With maxRows 10, a
        // left side of 8 rows and a right side of 5 give the 8 left rows, then 2 right ones.
        reader.configure(options != null && options.maxRows > 0 ? options.maxRows : -1, -1, 0, -1);
        return reader;
    }

    private Reader chain(QueryNode node, Handler<Context> state) throws Exception {
        if (node instanceof CompositeQuery) {
            CompositeQuery union = (CompositeQuery) node;
            // In (A UNION B) UNION ALL C the left side is its own UnionReader, so each level keeps
            // its own isAll flag and its own seen set.
            return new UnionReader(chain(union.getLeftSource(), state), chain(union.getRightSource(), state), union.isAll());
        }
        // A plain side runs as a standalone Query, with the composed statement's context and
        // factory.
        return new CursorChainBuilder(state.getContext(), state.getFactory(), new Query(node))
                .buildChain(new SimpleStatementHandler(state.getContext(), state.getFactory(), node, null));
    }

    /** The rows of two readers, one after the other. */
    private static class UnionReader implements Reader {
        private final Reader left, right;
        private final boolean all;
        private final RowBuffer rows = new RowBuffer();
        private int maxRows = -1;

        UnionReader(Reader left, Reader right, boolean all) {
            this.left = left;
            this.right = right;
            this.all = all;
        }

        @Override
        public RowBuffer getRows() {
            return rows;
        }

        @Override
        public Column[] getColumns() throws Exception {
            return left.getColumns();
        }

        @Override
        public int getFieldCount() {
            return left.getFieldCount();
        }

        @Override
        public void configure(int maxRows, int pageSize, int offset, int limit) {
            this.maxRows = maxRows;
        }

        @Override
        public void open(Query query, int offset, Options options) throws Exception {
            left.open(query, offset, options);
            right.open(query, offset, options);
            if (left.getFieldCount() != right.getFieldCount()) {
                throw ErrorFactory.create(ErrorCategory.STMT, "The queries of a UNION must have the same number of columns.");
            }
        }

        /** Reads all rows on the first pass. */
        @Override
        public boolean fetch(boolean firstPass) throws Exception {
            rows.clear();
            // The set is shared by both sides, so under UNION a right row equal to a left one is
            // dropped; rows compare by their list of cell values.
            HashSet<List<Object>> seen = new HashSet<List<Object>>();
            // A later pass reads no side, so it clears the rows and returns false.
            for (Reader side : firstPass ? new Reader[] {left, right} : new Reader[0]) {
                // Each side is paged with fetch(true), then fetch(false), until it runs out or the
                // buffer holds maxRows rows; -1 never equals a count.
                for (boolean more = side.fetch(true); more && rows.getRowCount() != maxRows; more = side.fetch(false)) {
                    for (int i = 0; i < side.getRows().getRowCount() && rows.getRowCount() != maxRows; i++) {
                        List<Object> row = new ArrayList<Object>();
                        for (int c = 0; c < getFieldCount(); c++) {
                            row.add(side.getRows().getRow(i).getCell(c).getValue());
                        }
                        if (all || seen.add(row)) {
                            rows.add(row.toArray());
                        }
                    }
                }
            }
            return rows.getRowCount() > 0;
        }

        @Override
        public void setNext(Reader next) {
        }

        @Override
        public void setWarningListener(WarningListener listener) {
            left.setWarningListener(listener);
            right.setWarningListener(listener);
        }

        @Override
        public void dispose(boolean all) throws Exception {
            rows.clear();
            left.dispose(all);
            right.dispose(all);
        }
    }
}
