package MiraRio;

import java.util.List;

/**
 * A column of a result that the driver computes for a function of the select list (such as ROW_NUMBER()): its
 * function, its name and the columns it is declared with; readValue gives its value on a row.
 */
public abstract class AbstractColumn {
    private final FunctionExpression expression;
    private final String name;
    private final List<ColumnSpec> specs;

    protected AbstractColumn(FunctionExpression expression, String name, List<ColumnSpec> specs) {
        this.expression = expression;
        this.name = name;
        this.specs = specs;
    }

    public FunctionExpression getExpression() {
        return expression;
    }

    public String getName() {
        return name;
    }

    public List<ColumnSpec> getSpecs() {
        return specs;
    }

    /** The value on the row; the cursor is the result's, null when there is none yet. */
    public abstract Object readValue(RowSource row, ResultCursor cursor) throws Exception;

    public abstract boolean isMultiValued();
}
