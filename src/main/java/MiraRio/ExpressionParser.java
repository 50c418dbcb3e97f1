/*
 * Turns SQL text into Query objects by recursive descent over a StringInput, whose peek is the
 * current token and whose nextToken moves on. parseStatement picks a statement class from the
 * leading keyword, and those classes call the public helpers here to read their parts. Conditions
 * descend from OR to AND, then NOT or a predicate, then expression, term and operand. As a result
 * AND binds tighter than OR, and * / % bind tighter than + -. Parameter markers found in operands
 * and sub-SELECTs are appended to the enclosing statement's items in text order, and constant
 * sub-expressions are folded into literals as they are built.
 */
package MiraRio;

import java.util.ArrayList;

/**
 * Parses SQL text into statements. Read so far: SELECT, SELECT ... INTO, INSERT, UPDATE, DELETE, GETDELETED,
 * EXEC/EXECUTE, CALL and the JDBC escape {call ...}, COMMIT, ROLLBACK, CREATE SCHEMA, MEMORYQUERY and LOADMEMORYQUERY;
 * other statements are added to parseStatement as their classes learn to read themselves.
 * Conditions: OR, AND, NOT, ( ), comparisons (=, <>, !=, <, <=, >, >=), [NOT] LIKE [ESCAPE c], [NOT] IN (...),
 * [NOT] IN (SELECT ...), [NOT] BETWEEN a AND b, IS [NOT] NULL; SELECTs joined by UNION [ALL];
 * expressions: operands joined by + - || & (then * / %, first), constants folded; operands: columns ([table.]name),
 * values, parameter markers, functions name(args) and name(*), (expression) and (SELECT ...).
 */
public class ExpressionParser {
    /**
     * Shared literal items for the words DEFAULT, WARNING, FAILED and COMPLETE. Because they are
     * static, every user gets the same instances.
     */
    public static final ColumnExpression DEFAULT_STATUS = new QueryItem(new Literal("DEFAULT"));
    public static final ColumnExpression WARNING_STATUS = new QueryItem(new Literal("WARNING"));
    public static final ColumnExpression FAILED_STATUS = new QueryItem(new Literal("FAILED"));
    public static final ColumnExpression COMPLETE_STATUS = new QueryItem(new Literal("COMPLETE"));

    /** The JDBC escape "{call name(...)}" as a CALL; null when the text is not one. */
    public static Query parseShortcut(String text, QueryContext context) {
        // Null text is treated as empty, which is not a shortcut and gives null.
        String s = text == null ? "" : text.trim();
        if (!s.startsWith("{") || !s.endsWith("}")) {
            return null;
        }
        // The braces are stripped, so "{call p(1)}" is lexed as "call p(1)". Without a context
        // there are no lexer options.
        StringInput input = new StringInput(s.substring(1, s.length() - 1), context == null ? null : context.getLexerOptions());
        // Only CALL is accepted inside braces; "{select 1}" gives null.
        return input.peek().isKeyword("CALL") ? parseStatement(input, context) : null;
    }

    /** Parses one statement, up to its end; a statement that can't be parsed gives an UNPARSED query holding the error. */
    public static Query parseStatement(StringInput input, QueryContext context) {
        // The start position is recorded so the query's text is exactly what the statement
        // consumed.
        int start = input.peek().position;
        Statement2 statement = null;
        QueryType type = QueryType.UNPARSED;
        Exception error = null;
        try {
            Token t = input.peek();
            // SELECT INTO is tried first because it also starts with SELECT; isSelectInto looks
            // ahead to tell the two apart.
            if (t.isKeyword("SELECT") && SelectIntoStatement.isSelectInto(input)) {
                statement = new SelectIntoStatement(input, context);
                type = QueryType.SELECTINTO;
            } else if (t.isKeyword("EXEC") || t.isKeyword("EXECUTE")) {
                statement = new ExecStatement(input, context);
                type = QueryType.EXEC;
            } else if (t.isKeyword("CALL")) {
                statement = new CallStatement(input, context);
                type = QueryType.CALL;
            } else if (t.isKeyword("SELECT")) {
                statement = parseSelect(input, context);
                type = QueryType.SELECT;
            } else if (t.isKeyword("INSERT")) {
                statement = new InsertStatement(input, context);
                type = QueryType.INSERT;
            } else if (t.isKeyword("UPDATE")) {
                statement = new UpdateStatement(input, context);
                type = QueryType.UPDATE;
            } else if (t.isKeyword("DELETE")) {
                statement = new DeleteStatement(input, context);
                type = QueryType.DELETE;
            } else if (t.isKeyword("GETDELETED")) {
                statement = new GetDeletedStatement(input, context);
                type = QueryType.GETDELETED;
            } else if (t.isKeyword("COMMIT")) {
                statement = new CommitStatement(input, context);
                type = QueryType.COMMIT;
            } else if (t.isKeyword("ROLLBACK")) {
                statement = new RollbackStatement(input, context);
                type = QueryType.ROLLBACK;
            } else if (t.isKeyword("CREATE") && input.rest().matches("(?is)CREATE\\s+SCHEMA\\b.*")) {
                statement = new CreateSchemaStatement(input, context);
                type = QueryType.CREATESCHEMA;
            } else if (t.isKeyword("MEMORYQUERY")) {
                statement = new StatementWithName(input, context);
                type = QueryType.MEMORYQUERY;
            } else if (t.isKeyword("LOADMEMORYQUERY")) {
                statement = new NamedEntity(input, context);
                type = QueryType.LOADMEMORYQUERY;
            }
        } catch (Exception e) {
            // type is set only after the constructor returns, so a statement that throws leaves
            // type at UNPARSED and the error is kept rather than thrown.
            error = e;
        }
        if (type == QueryType.UNPARSED) {
            // Both an unknown leading keyword and a failed parse end up here, with
            // UnparsedStatement reading the same input.
            statement = new UnparsedStatement(input, context);
        }
        Query q = new Query(input.textFrom(start), statement, type);
        if (type == QueryType.UNPARSED) {
            // The parse failure's own error wins. An unknown keyword gets the "not supported"
            // error showing the query text.
            q.error = error != null ? error : ErrorFactory.create(ErrorCategory.STMT, "This query is not supported: '{0}'", q.getText());
        }
        return q;
    }

    /** SELECT ... [UNION [ALL] SELECT ...]...: the SELECT, or the CompositeQuery of the SELECTs (from the left), up to the end. */
    private static QueryNode parseSelect(StringInput input, QueryContext context) throws Exception {
        // UNION is left-associative: A UNION B UNION ALL C becomes a composite of (A UNION B) and
        // C, with ALL set only on the outer one.
        QueryNode select = new ListStatement(input, context);
        while (skip(input, "UNION")) {
            CompositeQuery union = new CompositeQuery(select, context);
            union.setAll(skip(input, "ALL"));
            union.setRightSource(new ListStatement(input, context));
            select = union;
        }
        // Only the end may follow the last SELECT; any leftover token is reported as unexpected.
        if (!input.peek().isEnd()) {
            throw unexpected(input, input.peek());
        }
        return select;
    }

    /** A sub-SELECT up to its ")"; its parameter markers are the statement's too. */
    private static ListStatement parseSubquery(StringInput input, Statement2 statement) throws DataSourceException {
        try {
            ListStatement select = new ListStatement(input, statement.context);
            // The sub-SELECT's items, including its markers, join the outer statement's items, so
            // binding covers both in one list.
            statement.getItems().addAll(select.getItems());
            return select;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e, ErrorCategory.STMT);
        }
    }

    /** The rest of a statement whose last token is the current one: nothing may follow it. */
    public static void parseTail(Statement2 statement, StringInput input) throws Exception {
        Token t = input.nextToken();
        // After the statement's last token only the end may come.
        if (!t.isEnd()) {
            throw unexpected(input, t);
        }
    }

    public static Token parseIdentifier(StringInput input) throws DataSourceException {
        Token t = input.peek();
        if (!t.isIdentifier()) {
            throw input.error(Messages.format("Expected an identifier but found [{0}].", t.text));
        }
        input.nextToken();
        return t;
    }

    public static Table toTable(Token identifier) {
        return Table.of(null, null, identifier.text).build();
    }

    /** [catalog.][schema.]name */
    public static Table parseTable(StringInput input) throws DataSourceException {
        ArrayList<String> p = new ArrayList<String>();
        p.add(parseIdentifier(input).text);
        // Reading stops after three parts, so a fourth "." is left for the caller.
        while (p.size() < 3 && input.peek().isKeyword(".")) {
            input.nextToken();
            p.add(parseIdentifier(input).text);
        }
        int n = p.size();
        // Parts are assigned from the right: "s.t" gives schema s and table t, and "c.s.t" adds
        // catalog c.
        return Table.of(n > 2 ? p.get(n - 3) : null, n > 1 ? p.get(n - 2) : null, p.get(n - 1)).build();
    }

    /** A value and the token after it: 'text', a number, a word, NULL or DEFAULT (no value), or the marker ?. */
    public static QueryItem parseValue(StringInput input) throws DataSourceException {
        QueryItem item = toValue(input, input.peek());
        // toValue reads the current token, then the input moves past it.
        input.nextToken();
        return item;
    }

    public static QueryItem toValue(StringInput input, Token t) throws DataSourceException {
        switch (t.type) {
            case Token.MARKER:
                // The item's text is "?" followed by input.nextMarker(), so each marker gets its
                // own number.
                return new QueryItem("?" + input.nextMarker());
            case Token.STRING:
            case Token.NUMBER:
                return new QueryItem(new Literal(t.text));
            case Token.WORD:
                // NULL and DEFAULT both become Literal.defaultValue(); any other word is kept as
                // literal text.
                return new QueryItem(t.isKeyword("NULL") || t.isKeyword("DEFAULT") ? Literal.defaultValue() : new Literal(t.text));
            default:
                throw unexpected(input, t);
        }
    }

    /** The number of a NUMBER token (with its sign): numbers add, strings join (BinaryExpression). */
    private static java.math.BigDecimal number(StringInput input, Token t, String sign) throws DataSourceException {
        try {
            // The sign is prefixed to the digits, so "-" before "5" gives -5.
            return new java.math.BigDecimal(sign + t.text);
        } catch (NumberFormatException e) {
            throw unexpected(input, t);
        }
    }

    public static DataSourceException unexpected(StringInput input, Token t) {
        return input.error(Messages.format("Unexpected token encountered: [{0}].", t.text));
    }

    /** Parses a column name ([table.]name) and nothing more. */
    public static ParseResult parse(StringInput input) throws DataSourceException {
        QueryColumn column = parseColumn(input, parseIdentifier(input));
        // Only a column name is allowed here; "t.*" is rejected.
        if (column instanceof WildcardColumn) {
            throw input.error(Messages.format("Expected a column name but found [{0}].", "*"));
        }
        return (ParseResult) column;
    }

    /** Moves past the current token when it is this keyword or symbol. */
    public static boolean skip(StringInput input, String word) {
        boolean found = input.peek().isKeyword(word);
        if (found) {
            input.nextToken();
        }
        return found;
    }

    /** A keyword that starts a clause of SELECT, so it is not a table alias. */
    public static boolean isClauseKeyword(Token t) {
        for (String k : new String[] {"WHERE", "ORDER", "LIMIT", "OFFSET", "GROUP", "HAVING", "JOIN", "INNER", "LEFT", "ON", "UNION"}) {
            if (t.isKeyword(k)) {
                return true;
            }
        }
        return false;
    }

    /** * | t.* | expression [[AS] alias] */
    public static QueryColumn parseSelectItem(StringInput input, Statement2 statement) throws DataSourceException {
        if (skip(input, "*")) {
            // A bare * is a wildcard column with no table.
            return new WildcardColumn();
        }
        int start = input.peek().position;
        ColumnExpression e = parseExpression(input, statement);
        // A parsed column is kept as is. A value item is named by String.valueOf of its value, so
        // the folded "1 + 2" is named "3". Any other expression is named by its source text, such
        // as "a + b".
        QueryColumn item = e instanceof QueryColumn ? (QueryColumn) e : new QueryColumn(e instanceof QueryItem ? String.valueOf(((SqlExpression) e).getValue()) : input.textFrom(start), e);
        // The alias comes after AS, or as a bare identifier other than FROM, so "SELECT a b FROM
        // t" names the column b.
        if (skip(input, "AS") || (input.peek().isIdentifier() && !input.peek().isKeyword("FROM"))) {
            item.setAlias(parseIdentifier(input).text);
        }
        return item;
    }

    /** condition := and [OR and]... */
    public static ColumnExpression parseCondition(StringInput input, Statement2 statement) throws DataSourceException {
        ColumnExpression left = parseAnd(input, statement);
        while (skip(input, "OR")) {
            // OR chains group from the left: a OR b OR c becomes (a OR b) OR c.
            left = new LogicalCondition("OR", left, parseAnd(input, statement));
        }
        return left;
    }

    private static ColumnExpression parseAnd(StringInput input, Statement2 statement) throws DataSourceException {
        ColumnExpression left = parseNot(input, statement);
        while (skip(input, "AND")) {
            left = new AndExpression(left, parseNot(input, statement));
        }
        return left;
    }

    private static ColumnExpression parseNot(StringInput input, Statement2 statement) throws DataSourceException {
        if (skip(input, "NOT")) {
            // NOT applies only to the next NOT-level operand, so in NOT a = 1 AND b = 2 only a = 1
            // is negated.
            return new UnaryExpression(parseNot(input, statement));
        }
        // A "(" at this level opens a nested condition rather than an expression.
        if (skip(input, "(")) {
            ColumnExpression inner = parseCondition(input, statement);
            input.expectToken(")");
            return new NestedExpression(inner);
        }
        ColumnExpression left = parseExpression(input, statement);
        if (skip(input, "IS")) {
            boolean not = skip(input, "NOT");
            // IS [NOT] NULL takes no right operand.
            input.expectToken("NULL");
            return new ComparisonExpression(left, not ? ComparisonOperator.IS_NOT_NULL : ComparisonOperator.IS_NULL, null);
        }
        // This NOT comes after the left operand, as in a NOT LIKE, a NOT IN or a NOT BETWEEN.
        boolean not = skip(input, "NOT");
        if (skip(input, "BETWEEN")) {
            ValueExpression low = new ValueExpression(parseExpression(input, statement));
            input.expectToken("AND");
            // The AND here belongs to BETWEEN. The high bound is read only as an expression, so in
            // a BETWEEN 1 AND 2 AND b = 3 the second AND is left for parseAnd.
            return new ExpressionHolder(not, (SqlExpression) left, low, new ValueExpression(parseExpression(input, statement)));
        }
        ComparisonOperator op = ComparisonOperator.of(input.peek().text);
        // This rejects an unknown operator, a NOT before any operator other than LIKE or IN, and a
        // string token even when its text matches an operator.
        if (op == null || (not && op != ComparisonOperator.LIKE && op != ComparisonOperator.IN) || input.peek().type == Token.STRING) {
            throw unexpected(input, input.peek());
        }
        input.nextToken();
        ColumnExpression right;
        if (op == ComparisonOperator.IN) {
            input.expectToken("(");
            if (input.peek().isKeyword("SELECT")) {
                ListStatement select = parseSubquery(input, statement);
                input.expectToken(")");
                // IN (SELECT ...) becomes a FilterNode carrying the left side, the subquery and
                // the negation.
                return new FilterNode(left, select, not, op);
            }
            ExpressionList list = new ExpressionList();
            // At least one value is read, and commas separate the rest.
            do {
                list.addChild((SqlExpression) parseExpression(input, statement));
            } while (skip(input, ","));
            input.expectToken(")");
            right = list;
        } else {
            right = parseExpression(input, statement);
        }
        ColumnExpression c = new ComparisonExpression(left, op, right);
        if (op == ComparisonOperator.LIKE && skip(input, "ESCAPE")) {
            // ESCAPE is read only after LIKE. The negation goes into the holder instead of a
            // UnaryExpression.
            return new ExpressionHolder(not, (SqlExpression) c, new ValueExpression(parseExpression(input, statement)), null);
        }
        return not ? new UnaryExpression(c) : c;
    }

    /** term [+ - || & term]...; an expression of constants is its value. */
    public static ColumnExpression parseExpression(StringInput input, Statement2 statement) throws DataSourceException {
        ColumnExpression left = parseTerm(input, statement);
        for (ArithmeticOperator op; (op = arithmetic(input, ArithmeticOperator.PLUS, ArithmeticOperator.MINUS, ArithmeticOperator.CONCAT, ArithmeticOperator.BitwiseAND)) != null; ) {
            // Operators group from the left, and folding happens at each step. So 1 + 2 + a
            // becomes 3 + a, but a + 1 + 2 stays unfolded because its left side is not constant.
            left = fold(new BinaryExpression(op, (SqlExpression) left, (SqlExpression) parseTerm(input, statement)));
        }
        return left;
    }

    /** operand [* / % operand]... */
    private static ColumnExpression parseTerm(StringInput input, Statement2 statement) throws DataSourceException {
        ColumnExpression left = parseOperand(input, statement);
        for (ArithmeticOperator op; (op = arithmetic(input, ArithmeticOperator.MULTIPLY, ArithmeticOperator.DIVIDE, ArithmeticOperator.MODULUS)) != null; ) {
            left = fold(new BinaryExpression(op, (SqlExpression) left, (SqlExpression) parseOperand(input, statement)));
        }
        return left;
    }

    /** The one of these operators whose symbol the current token is (then skipped); null when it is none. */
    private static ArithmeticOperator arithmetic(StringInput input, ArithmeticOperator... operators) {
        for (ArithmeticOperator op : operators) {
            // The symbol comes from a throwaway BinaryExpression, so parsing matches the symbols
            // expressions use. The first operator that matches is taken.
            if (skip(input, new BinaryExpression(op, null, null).getOperatorSymbol())) {
                return op;
            }
        }
        return null;
    }

    /** The value of an expression of constants (BinaryExpression's folding); else the expression. */
    private static ColumnExpression fold(BinaryExpression e) throws DataSourceException {
        try {
            // A constant expression is replaced by a literal of its evaluated value; 2 * 3 becomes
            // 6.
            return e.isConstant() ? new QueryItem(new Literal(e.evaluateValue().getValue())) : e;
        } catch (RuntimeException divideByZero) {
            // A runtime failure while folding, such as 1 / 0, becomes a STMT error with the same
            // message.
            throw ErrorFactory.create(ErrorCategory.STMT, "{0}", divideByZero.getMessage());
        }
    }

    /** An operand: a value, a parameter marker, [table.]column, function(args), (expression) or (SELECT ...). */
    private static ColumnExpression parseOperand(StringInput input, Statement2 statement) throws DataSourceException {
        Token t = input.peek();
        if (skip(input, "(")) {
            // "(" followed by SELECT is a scalar subquery. Otherwise the parenthesized expression
            // is returned bare, with no node for the parentheses.
            ColumnExpression e = input.peek().isKeyword("SELECT") ? new WrappedSelect(parseSubquery(input, statement)) : parseExpression(input, statement);
            input.expectToken(")");
            return e;
        }
        if (t.type == Token.STRING || t.type == Token.NUMBER || t.type == Token.MARKER || t.isKeyword("NULL")
                || t.isKeyword("TRUE") || t.isKeyword("FALSE")) {
            QueryItem item = parseValue(input);
            // NUMBER tokens become BigDecimal literals instead of token text, so 2 + 3 folds
            // numerically to 5.
            item = t.type == Token.NUMBER ? new QueryItem(new Literal(number(input, t, ""))) : item;
            if (item.isParameterMarker()) {
                // Markers join the statement's items in the order they appear.
                statement.getItems().add(item);
            }
            return item;
        }
        // A minus sign is accepted only directly before a number: -5 gives a literal, while -a is
        // rejected.
        if (t.isKeyword("-") ) {
            input.nextToken();
            Token n = input.peek();
            if (n.type != Token.NUMBER) {
                throw unexpected(input, n);
            }
            input.nextToken();
            return new QueryItem(new Literal(number(input, n, "-")));
        }
        Token name = parseIdentifier(input);
        // A word followed by "(" is a function call with an upper-cased name. count(*) gets a
        // WildcardColumn operand, and f() gets none.
        if (name.type == Token.WORD && skip(input, "(")) {
            ObjectList<SqlExpression> operands = new ObjectList<SqlExpression>();
            if (skip(input, "*")) {
                operands.add(new WildcardColumn());
            } else if (!input.peek().isKeyword(")")) {
                do {
                    operands.add((SqlExpression) parseExpression(input, statement));
                } while (skip(input, ","));
            }
            input.expectToken(")");
            return new FunctionExpression(name.text.toUpperCase(), operands);
        }
        return parseColumn(input, name);
    }

    /** name, or table.name (the name already read is the table's), or table.* */
    private static QueryColumn parseColumn(StringInput input, Token name) throws DataSourceException {
        // "t.c" gives column c with table t. "t.*" gives a wildcard, and the table name is not
        // kept.
        if (skip(input, ".")) {
            if (skip(input, "*")) {
                return new WildcardColumn();
            }
            ParseResult column = new ParseResult(parseIdentifier(input).text, null);
            column.setTable(Table.of(null, null, name.text).build());
            return column;
        }
        // A single name carries no table.
        return new ParseResult(name.text, null);
    }
}
