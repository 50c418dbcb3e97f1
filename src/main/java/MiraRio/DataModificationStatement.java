/*
 * Parses the text of an INSERT, UPDATE or DELETE into its table, a list of "column = value"
 * comparisons and an optional WHERE condition. The parsing constructor tries the keywords in that
 * order and then hands the rest of the input to parseTail. The other constructor leaves the
 * statement empty, and copyFrom copies another statement's fields into this one.
 */
package MiraRio;

/**
 * INSERT, UPDATE or DELETE statement: INSERT INTO table (column, ...) VALUES (value, ...); UPDATE table SET column =
 * value, ... [WHERE condition]; DELETE FROM table [WHERE condition]. A value is a literal, NULL or a parameter marker
 * (the statement's items); each column with its value is a "column = value" pair of getValues.
 */
public class DataModificationStatement extends Statement2 {
    protected String statementType;
    /**
     * For INSERT the nth value is paired with the nth listed column. For UPDATE each SET pair is
     * kept as written. DELETE leaves the list empty.
     */
    protected ObjectList<ComparisonExpression> values = new ObjectList<ComparisonExpression>();
    protected ColumnExpression where;

    public DataModificationStatement(QueryContext context) {
        super(context);
    }

    public DataModificationStatement(StringInput input, QueryContext context) throws Exception {
        super(context);
        // Any text that starts with neither INSERT nor UPDATE must be a DELETE FROM, or
        // expectToken fails.
        if (ExpressionParser.skip(input, "INSERT")) {
            input.expectToken("INTO");
            table = ExpressionParser.parseTable(input);
            input.expectToken("(");
            ObjectList<ParseResult> columns = new ObjectList<ParseResult>();
            do {
                columns.add(ExpressionParser.parse(input));
            } while (ExpressionParser.skip(input, ","));
            input.expectToken(")");
            input.expectToken("VALUES");
            input.expectToken("(");
            do {
                // This check runs before each value is added. For (a, b) VALUES (1, 2, 3), the
                // third value arrives when size is 2, which equals 2 columns, so it is refused.
                if (values.size() == columns.size()) {
                    throw input.error("There are more values than columns.");
                }
                values.add(new ComparisonExpression(columns.get(values.size()), ComparisonOperator.EQUAL, parseValue(input)));
            } while (ExpressionParser.skip(input, ","));
            input.expectToken(")");
            // For (a, b) VALUES (1), one value is fewer than two columns, so this fails.
            if (values.size() < columns.size()) {
                throw input.error("There are more columns than values.");
            }
        } else if (ExpressionParser.skip(input, "UPDATE")) {
            table = ExpressionParser.parseTable(input);
            input.expectToken("SET");
            do {
                ParseResult column = ExpressionParser.parse(input);
                input.expectToken("=");
                values.add(new ComparisonExpression(column, ComparisonOperator.EQUAL, parseValue(input)));
            } while (ExpressionParser.skip(input, ","));
        } else {
            input.expectToken("DELETE");
            input.expectToken("FROM");
            table = ExpressionParser.parseTable(input);
        }
        // An InsertStatement never reads a WHERE clause; for UPDATE and DELETE it is optional, so
        // where can stay null.
        if (!(this instanceof InsertStatement) && ExpressionParser.skip(input, "WHERE")) {
            where = ExpressionParser.parseCondition(input, this);
        }
        ExpressionParser.parseTail(this, input);
    }

    private QueryItem parseValue(StringInput input) throws DataSourceException {
        // The first token is kept so the error can point at where the rejected value starts.
        Token t = input.peek();
        ColumnExpression value = ExpressionParser.parseExpression(input, this);
        // Only a QueryItem is accepted as a value; any other expression, such as a column
        // reference, fails here.
        if (!(value instanceof QueryItem)) {
            throw ExpressionParser.unexpected(input, t);
        }
        return (QueryItem) value;
    }

    @Override
    public ObjectList<ComparisonExpression> getValues() {
        return values;
    }

    @Override
    public ColumnExpression getWhere() {
        return where;
    }

    @Override
    protected void copyFrom(Statement2 source) {
        super.copyFrom(source);
        DataModificationStatement s = (DataModificationStatement) source;
        statementType = s.statementType;
        values = (ObjectList<ComparisonExpression>) s.values.clone();
        where = s.where == null ? null : (ColumnExpression) s.where.clone();
    }
}
