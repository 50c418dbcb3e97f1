/*
 * Wraps one parsed SQL statement together with its source text, its kind and any parse error. It
 * also offers typed views of the statement through cast, which yield null when the statement is of
 * another kind. Static parse and parseAll turn text into Query objects, trying a shortcut parse
 * before the full statement parser. normalize and applyNormalization replace the held statement
 * with the normaliser's result, so a caller that needs the normalised form must read getStatement
 * after the call.
 */
package MiraRio;

import java.util.ArrayList;

public final class Query implements QueryElement {
    /**
     * These status expressions are re-exported from the parser, so callers can compare against
     * them without referring to ExpressionParser.
     */
    public final static ColumnExpression DEFAULT_STATUS = ExpressionParser.DEFAULT_STATUS;
    public final static ColumnExpression WARNING_STATUS = ExpressionParser.WARNING_STATUS;
    public final static ColumnExpression FAILED_STATUS = ExpressionParser.FAILED_STATUS;
    public final static ColumnExpression COMPLETE_STATUS = ExpressionParser.COMPLETE_STATUS;

    /**
     * parse(String) and parseAll(String) use this shared context when the caller supplies none.
     */
    private static QueryContext defaultOptions;

    /**
     * This field holds the parse error, if any. parseAll checks it through getException to stop at
     * the first statement that failed.
     */
    public Exception error = null;
    private String text;
    private Statement2 statement;
    private QueryType type = QueryType.UNPARSED;

    public Query(String text, Statement2 statement, QueryType type) {
        this.statement = statement;
        this.text = text;
        this.type = type;
    }

    public Query(Statement2 statement) {
        this.statement = statement;
        this.text = null;
        // The first matching instanceof wins, so a statement that is an instance of several of
        // these types gets the earliest listed type. Anything unmatched becomes UNKNOWN.
        if (statement instanceof SelectIntoStatement) this.type = QueryType.SELECTINTO;
        else if (statement instanceof QueryNode)
            this.type = QueryType.SELECT;
        else if (statement instanceof DeleteStatement)
            this.type = QueryType.DELETE;
        else if (statement instanceof InsertStatement)
            this.type = QueryType.INSERT;
        else if (statement instanceof UpsertStatement)
            this.type = QueryType.UPSERT;
        else if (statement instanceof UpdateStatement)
            this.type = QueryType.UPDATE;
        else if (statement instanceof MergeStatement)
            this.type = QueryType.MERGE;
        else if (statement instanceof CacheStatement)
            this.type = QueryType.CACHE;
        else if (statement instanceof CheckCacheStatement)
            this.type = QueryType.CHECKCACHE;
        else if (statement instanceof ReplicateStatement)
            this.type = QueryType.REPLICATE;
        else if (statement instanceof KillStatement)
            this.type = QueryType.KILL;
        else if (statement instanceof GetDeletedStatement)
            this.type = QueryType.GETDELETED;
        else if (statement instanceof StatementWithName)
            this.type = QueryType.MEMORYQUERY;
        else if (statement instanceof NamedEntity)
            this.type = QueryType.LOADMEMORYQUERY;
        else if (statement instanceof ResetStatement)
            this.type = QueryType.RESET;
        else if (statement instanceof ExecStatement)
            this.type = QueryType.EXEC;
        else if (statement instanceof CallStatement)
            this.type = QueryType.CALL;
        else if (statement instanceof CreateTableStatement)
            this.type = QueryType.CREATE;
        else if (statement instanceof CreateViewStatement)
            this.type = QueryType.CREATEVIEW;
        else if (statement instanceof DropStatement)
            this.type = QueryType.DROP;
        else if (statement instanceof CommitStatement)
            this.type = QueryType.COMMIT;
        else if (statement instanceof RollbackStatement)
            this.type = QueryType.ROLLBACK;
        else if (statement instanceof XmlStatement)
            this.type = QueryType.XML;
        else if (statement instanceof AlterTableStatement)
            this.type = QueryType.ALTERTABLE;
        else if (statement instanceof UseStatement)
            this.type = QueryType.USE;
        else if (statement instanceof CopyFromStatement)
            this.type = QueryType.COPYFROM;
        else this.type = QueryType.UNKNOWN;
    }

    /**
     * Hints are opaque to this class and are not copied by clone.
     */
    private Object hints;

    public void setHints(Object hints) {
        this.hints = hints;
    }

    public Object getHints() {
        return hints;
    }

    /** The rows the query returns: its LIMIT and OFFSET (a SELECT without them: all). */
    public QuerySettings getSettings() {
        ListStatement select = cast(this.statement, ListStatement.class);
        // A missing LIMIT gives -1 and a missing OFFSET gives 0. LIMIT 10 OFFSET 5 becomes
        // RowRange(5, 10), and a statement that is not a list statement becomes RowRange(0, -1).
        int limit = select == null || select.getLimit() == null ? -1 : select.getLimit().getLiteral().intValue(-1);
        int offset = select == null || select.getOffset() == null ? 0 : select.getOffset().getLiteral().intValue(0);
        return new QuerySettings(false, new RowRange(offset, limit));
    }

    /** The tables of the FROM list of the SELECT at this level of nesting (0: its own). */
    public java.util.List getTables(int level) {
        ListStatement select = cast(this.statement, ListStatement.class);
        // A deeper level, or a statement that is not a list statement, yields a new empty list
        // rather than null.
        return select == null || level > 0 ? new ArrayList() : select.getTables();
    }

    public static QueryContext getDefaultOptions() {
        return defaultOptions;
    }

    public Statement2 getStatement() {
        return this.statement;
    }

    public String getText() {
        return this.text;
    }

    public QueryType getType() {
        return this.type;
    }

    /**
     * The constructor that takes only a statement never assigns SP, so that type arrives only
     * through the three-argument constructor or clone.
     */
    public Boolean isProcedureCall() {
        return this.type == QueryType.CALL ||
                this.type == QueryType.EXEC ||
                this.type == QueryType.SP;
    }

    public Exception getException() {
        return this.error;
    }

    public QueryNode getSelect() {
        return cast(this.statement, QueryNode.class);
    }

    public SelectIntoStatement asSelectInto() {
        return cast(this.statement, SelectIntoStatement.class);
    }

    public CreateSchemaStatement asCreateSchema() {
        return cast(this.statement, CreateSchemaStatement.class);
    }

    public CreateSchemaStatement2 asCreateSchema2() {
        return cast(this.statement, CreateSchemaStatement2.class);
    }

    public CreateTableStatement asCreate() { return cast(this.statement, CreateTableStatement.class); }
    public CreateViewStatement asCreateView() { return cast(this.statement, CreateViewStatement.class); }

    public CommitStatement asCommit() { return cast(this.statement, CommitStatement.class); }

    public RollbackStatement asRollback() { return cast(this.statement, RollbackStatement.class); }

    public DropStatement asDrop() {
        return cast(this.statement, DropStatement.class);
    }

    public DeleteStatement asDelete() {
        return cast(this.statement, DeleteStatement.class);
    }

    public InsertStatement asInsert() {
        return cast(this.statement, InsertStatement.class);
    }

    public UpsertStatement asUpsert() {
        return cast(this.statement, UpsertStatement.class);
    }

    public UpdateStatement asUpdate() {return cast(this.statement, UpdateStatement.class);}

    public MergeStatement asMerge() { return cast(this.statement, MergeStatement.class);}

    public CacheStatement asCache() { return cast(this.statement, CacheStatement.class);}

    public ReplicateStatement asReplicate() {
        return cast(this.statement, ReplicateStatement.class);
    }

    public KillStatement asKill() {
        return cast(this.statement, KillStatement.class);
    }

    public GetDeletedStatement asGetDeleted() {
        return cast(this.statement, GetDeletedStatement.class);
    }

    public ResetStatement asReset() {
        return cast(this.statement, ResetStatement.class);
    }

    public ExecStatement getExecStatement() {
        return cast(this.statement, ExecStatement.class);
    }

    public CallStatement asCall() {
        return cast(this.statement, CallStatement.class);
    }

    public StatementWithName asMemoryQuery() {
        return cast(this.statement, StatementWithName.class);
    }

    public NamedObjectStatement asNamedObject() {
        return cast(this.statement, NamedObjectStatement.class);
    }

    public NamedEntity asLoadMemoryQuery() { return cast(this.statement, NamedEntity.class); }

    public XmlStatement asXml() {
        return cast(this.statement, XmlStatement.class);
    }

    public AlterTableStatement asAlterTable() {
        return cast(this.statement, AlterTableStatement.class);
    }

    public AlterStatement asAlter() {
        return cast(this.statement, AlterStatement.class);
    }

    public CheckCacheStatement asCheckCache() {
        return cast(this.statement, CheckCacheStatement.class);
    }

    public UseStatement asUse() { return cast(this.statement, UseStatement.class); }

    public MetaStatement asMeta() {
        return cast(this.statement, MetaStatement.class);
    }

    @Override
    public Object clone() {
        // The statement is cloned through its own clone, while the text, type and error are shared
        // with the copy.
        Query q = new Query(this.text, this.statement == null ? null : (Statement2) this.statement.clone(),
                this.type);
        q.error = this.error;
        return q;
    }

    /**
     * A null value, or a value of another class, yields null instead of a ClassCastException,
     * which is why every asX accessor can be null-checked.
     */
    public static <T> T cast(Object value, Class<T> type) {
        return type.isInstance(value) ? (T) value : null;
    }

    /**
     * Rewrites the query by the rules named. The rules bring a query into forms an engine can run; the driver's
     * engine (TableReader) runs each SELECT the parser reads as it is, so none of them changes the query.
     */
    public static void rewrite(Query query, QueryOptions options, RuleSet rules) {
    }

    /**
     * The query is normalised in place and the result is logged. Normalisation failures are
     * downgraded to logged warnings, except for a root message of "Fatal error on normalization",
     * which is rethrown.
     */
    public static void normalize(Query query, JdbcConnection conn, SchemaContext context) throws Exception {
        try {
            query.applyNormalization(context, conn);
            Logger2 log = conn.getLogger();
            if (log != null) {
                log.log(2, LogCategory.QUERY,
                        Messages.format("Normalized query: [{0}]",
                                new Object[]{query.getStatement().toString()}));
            }
        } catch (DataSourceException ex) {
            // The root message is compared without regard to case, so the fatal error is
            // recognised however it is capitalised.
            if (ConfigUtil.equalsIgnoreCase("Fatal error on normalization", ExceptionWrapper.getRootMessage(ex)))
                throw ex;
            if (conn != null) {
                Logger2 log = conn.getLogger();
                if (log != null) {
                    log.log(2, LogCategory.QUERY, Messages.format("Warning: {0}", new Object[]{ConfigUtil.getMessage(ex)}));
                }
            }
        } catch (Exception ex) {
            if (conn != null) {
                Logger2 log = conn.getLogger();
                if (log != null) {
                    log.log(2, LogCategory.QUERY, Messages.format("Warning: {0}", new Object[]{ConfigUtil.getMessage(ex)}));
                }
            }
        }
    }

    public void applyNormalization(SchemaContext context, JdbcConnection conn) throws Exception {
        QueryNormalizer normalizer = new QueryNormalizer();
        // The statement is replaced before the error is checked, so the normaliser's output is
        // kept even when this method then throws.
        this.statement = normalizer.normalize(context, this.statement, conn);
        if (normalizer.getError() != null) throw normalizer.getError();
    }

    public static Query parse(String query) {
        return parse(query, defaultOptions);
    }

    public static Query parse(String query, QueryContext queryContext) {
        // When the shortcut recognises the text, its Query is returned directly and the lexer is
        // never used.
        Query q = ExpressionParser.parseShortcut(query, queryContext);
        if (q != null) {
            return q;
        }

        // Without a context the input uses default lexer options, and with one it uses the
        // context's lexer options.
        StringInput input
                = (null == queryContext) ? new StringInput(query) : new StringInput(query, queryContext.getLexerOptions());
        return ExpressionParser.parseStatement(input, queryContext);
    }

    public static Query[] parseAll(String query) throws Exception {
        return parseAll(query, defaultOptions);
    }

    public static Query[] parseAll(String query, QueryContext queryContext) throws Exception {
        // The list collects every statement parsed so far, and err records whether the loop
        // stopped on a failed statement.
        ArrayList qs = new ArrayList();
        boolean err = false;
        Query q = ExpressionParser.parseShortcut(query, queryContext);
        if (q == null) {
            StringInput input = (null == queryContext) ? new StringInput(query) : new StringInput(query, queryContext.getLexerOptions());
            // Delimiter tokens between statements are skipped one at a time. Any other token
            // starts a statement, so "SELECT 1; SELECT 2" yields two queries.
            while (!input.isAtEnd()) {
                if (!input.peek().isDelimiter()) {
                    q = ExpressionParser.parseStatement(input, queryContext);
                    // Parsing stops at the first statement that carries an exception, and the
                    // statements after it are not read.
                    if (q.getException() != null) {
                        err = true;
                        break;
                    } else {
                        qs.add(q);
                    }
                    continue;
                }
                if (!input.isAtEnd()) {
                    input.skip();
                } else
                    break;
            }
            // Input made only of delimiters, such as ";;", or of nothing at all, raises an Empty
            // statement error from the input.
            if (qs.size() == 0 && !err)
                throw input.error(Messages.format("Empty statement."));
        } else {
            qs.add(q);
        }
        // When every statement parsed, the result is the parsed list. When a later statement
        // failed, the whole text becomes one UNPARSED query. When the first statement failed, that
        // failed query is returned alone with its error.
        if (!err) return (Query[]) qs.toArray(new Query[0]);
        else if (qs.size() > 0)
            return new Query[]{new Query(query, new UnparsedStatement(
                    (null == queryContext) ? new StringInput(query) : new StringInput(query, queryContext.getLexerOptions()),
                    queryContext), QueryType.UNPARSED)};
        else return new Query[]{q};
    }
}
