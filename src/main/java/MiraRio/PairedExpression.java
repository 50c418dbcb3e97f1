package MiraRio;

/**
 * A select item over two operands (such as a range a..b); its name is its text.
 */
public abstract class PairedExpression extends QueryColumn {
    private ColumnExpression first, second;

    protected PairedExpression(String name, ColumnExpression first, ColumnExpression second) {
        // No expression of its own: the two operands are held in first and second instead.
        super(name, null);
        this.first = first;
        this.second = second;
    }

    public ColumnExpression getFirst() {
        return first;
    }

    public ColumnExpression getSecond() {
        return second;
    }
}
