package MiraRio;

import java.util.Vector;

/**
 * Builds a result held in memory: its columns and its rows (one Vector of values per row).
 * The connection and options of its callers' form are not needed for that.
 */
public class ResultSetBuilder {
    private Column[] columns;
    private Vector<Vector> rows;

    public ResultSetBuilder(Connection2 connection, Object options) {
    }

    public ResultSetBuilder build(Column[] columns, Vector<Vector> rows) {
        this.columns = columns;
        this.rows = rows;
        return this;
    }

    public ResultCursor openCursor() {
        final Column[] cols = columns;
        final Vector<Vector> data = rows;
        return new ResultCursor() {
            private int row = -1;

            public boolean next() {
                return ++row < data.size();
            }

            public Object getValue(int column) {
                return data.get(row).get(column);
            }

            public Column[] getColumns() {
                return cols;
            }

            public void close() {
                row = data.size();
            }
        };
    }
}
