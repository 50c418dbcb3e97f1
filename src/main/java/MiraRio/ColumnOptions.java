package MiraRio;

/**
 * How Graph can filter and sort a column: the operators its $filter takes on it ("=, IN, LIKE"), whether it is a
 * time column that takes only ranges, and whether it can be sorted ($orderby).
 */
public class ColumnOptions {
    public String operators;
    public boolean isTimeCheck;
    public boolean canOrder;

    public ColumnOptions(String operators) {
        this(operators, false);
    }

    public ColumnOptions(String operators, boolean isTimeCheck) {
        this.operators = operators;
        this.isTimeCheck = isTimeCheck;
    }

    public ColumnOptions withOrderBy(boolean canOrder) {
        this.canOrder = canOrder;
        return this;
    }
}
