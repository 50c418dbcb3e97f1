/*
 * Exposes each row's position as a single-valued column named _ROW_NUMBER_, read from the row
 * itself rather than the cursor.
 */
package MiraRio;

import java.util.List;

public final class RowNumberColumn extends AbstractColumn {
    public RowNumberColumn(FunctionExpression expression, List<ColumnSpec> specs) {
        super(expression, "_ROW_NUMBER_", specs);
    }

    @Override
    public Object readValue(RowSource row, ResultCursor cursor) throws Exception {
        // Rows must be IndexedRow instances; any other RowSource makes this cast throw
        // ClassCastException.
        return ((IndexedRow)row).getRowNumber();
    }

    @Override
    public boolean isMultiValued() {
        return false;
    }
}
