package MiraRio;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows a Reader holds: each a row of cells.
 */
public class RowBuffer {
    private final List<Object[]> rows = new ArrayList<Object[]>();

    public void add(Object[] row) {
        rows.add(row);
    }

    public void clear() {
        rows.clear();
    }

    public int getRowCount() {
        return rows.size();
    }

    public Row getRow(int index) {
        return new Row(rows.get(index));
    }

    /** A row of the buffer. */
    public static class Row {
        private final Object[] values;

        Row(Object[] values) {
            this.values = values;
        }

        public Cell getCell(int index) {
            return new Cell(values[index]);
        }
    }

    /** A cell of a row: its value. */
    public static class Cell {
        private final Object value;

        Cell(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }
}
