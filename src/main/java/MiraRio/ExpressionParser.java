package MiraRio;

import java.util.ArrayList;

/**
 * Parses SQL text into statements. Read so far: EXEC/EXECUTE, CALL and the JDBC escape {call ...};
 * other statements are added to parseStatement as their classes learn to read themselves.
 */
public class ExpressionParser {
    public static final ColumnExpression DEFAULT_STATUS = new QueryItem(new Literal("DEFAULT"));
    public static final ColumnExpression WARNING_STATUS = new QueryItem(new Literal("WARNING"));
    public static final ColumnExpression FAILED_STATUS = new QueryItem(new Literal("FAILED"));
    public static final ColumnExpression COMPLETE_STATUS = new QueryItem(new Literal("COMPLETE"));

    /** The JDBC escape "{call name(...)}" as a CALL; null when the text is not one. */
    public static Query parseShortcut(String text, QueryContext context) {
        String s = text == null ? "" : text.trim();
        if (!s.startsWith("{") || !s.endsWith("}")) {
            return null;
        }
        StringInput input = new StringInput(s.substring(1, s.length() - 1), context == null ? null : context.getLexerOptions());
        return input.peek().isKeyword("CALL") ? parseStatement(input, context) : null;
    }

    /** Parses one statement, up to its end; a statement that can't be parsed gives an UNPARSED query holding the error. */
    public static Query parseStatement(StringInput input, QueryContext context) {
        int start = input.peek().position;
        Statement2 statement = null;
        QueryType type = QueryType.UNPARSED;
        Exception error = null;
        try {
            Token t = input.peek();
            if (t.isKeyword("EXEC") || t.isKeyword("EXECUTE")) {
                statement = new ExecStatement(input, context);
                type = QueryType.EXEC;
            } else if (t.isKeyword("CALL")) {
                statement = new CallStatement(input, context);
                type = QueryType.CALL;
            }
        } catch (Exception e) {
            error = e;
        }
        if (type == QueryType.UNPARSED) {
            statement = new UnparsedStatement(input, context);
        }
        Query q = new Query(input.textFrom(start), statement, type);
        if (type == QueryType.UNPARSED) {
            q.error = error != null ? error : ErrorFactory.create(ErrorCategory.STMT, "This query is not supported: '{0}'", q.getText());
        }
        return q;
    }

    /** The rest of a statement whose last token is the current one: nothing may follow it. */
    public static void parseTail(Statement2 statement, StringInput input) throws Exception {
        Token t = input.nextToken();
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
        while (p.size() < 3 && input.peek().isKeyword(".")) {
            input.nextToken();
            p.add(parseIdentifier(input).text);
        }
        int n = p.size();
        return Table.of(n > 2 ? p.get(n - 3) : null, n > 1 ? p.get(n - 2) : null, p.get(n - 1)).build();
    }

    /** A value and the token after it: 'text', a number, a word, NULL or DEFAULT (no value), or the marker ?. */
    public static QueryItem parseValue(StringInput input) throws DataSourceException {
        QueryItem item = toValue(input, input.peek());
        input.nextToken();
        return item;
    }

    public static QueryItem toValue(StringInput input, Token t) throws DataSourceException {
        switch (t.type) {
            case Token.MARKER:
                return new QueryItem("?" + input.nextMarker());
            case Token.STRING:
            case Token.NUMBER:
                return new QueryItem(new Literal(t.text));
            case Token.WORD:
                return new QueryItem(t.isKeyword("NULL") || t.isKeyword("DEFAULT") ? Literal.defaultValue() : new Literal(t.text));
            default:
                throw unexpected(input, t);
        }
    }

    public static DataSourceException unexpected(StringInput input, Token t) {
        return input.error(Messages.format("Unexpected token encountered: [{0}].", t.text));
    }
}
