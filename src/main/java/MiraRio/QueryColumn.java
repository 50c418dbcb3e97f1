package MiraRio;

/**
 * A named expression of a statement: a select item (a column, a function, a condition) or an argument such as
 * "GroupId='g1'" of EXEC. Its name is the name written (displayName), its actual name the one it stands for, its
 * alias the label it was given (AS ...), its table the table it was qualified with (t.name).
 */
public class QueryColumn extends SqlExpression {
    private String name;
    private String actualName;
    private boolean delimited;
    private String alias;
    private Table table;
    private ColumnExpression expression;

    public QueryColumn(String name, ColumnExpression expression) {
        this.name = name;
        // The actual name starts out as the name written.
        this.actualName = name;
        this.expression = expression;
    }

    public QueryColumn(String displayName, String actualName, boolean delimited) {
        this.name = displayName;
        this.actualName = actualName;
        this.delimited = delimited;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getActualName() {
        return actualName;
    }

    public boolean isDelimited() {
        return delimited;
    }

    /** The label of the item: its alias, else its name. */
    public String getAlias() {
        // Never null while the name is set.
        return alias == null ? name : alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    /** The java.sql.Types type the item declares: none (0), the column's type is used. */
    public int getDataType() {
        // 0 means no type of its own.
        return 0;
    }

    public boolean matchesName(String name) {
        // Compares the written name only, not the actual name or the alias.
        return ConfigUtil.namesEqual(this.name, name);
    }

    public ColumnExpression getExpression() {
        return expression;
    }

    public void setExpression(ColumnExpression expression) {
        this.expression = expression;
    }

    protected void copyFrom(QueryColumn source) {
        name = source.name;
        actualName = source.actualName;
        delimited = source.delimited;
        alias = source.alias;
        table = source.table;
        // The expression is deep-cloned; the table is shared with the source.
        expression = source.expression == null ? null : (ColumnExpression) source.expression.clone();
    }

    @Override
    public Object clone() {
        // super.clone keeps the subclass's type; copyFrom then replaces the expression with a
        // clone.
        QueryColumn copy = (QueryColumn) super.clone();
        copy.copyFrom(this);
        return copy;
    }
}
