/*
 * Represents a SELECT … INTO statement as a list statement plus an INTO target table and an
 * environment item. The parsing constructor finds the top-level INTO before FROM and parses the
 * table after it. It then rebuilds the SELECT text without the INTO clause and parses that as an
 * ordinary list statement, whose state is copied in. clone and copyFrom carry the two extra fields
 * as clones.
 */
package MiraRio;

public class SelectIntoStatement extends ListStatement {
    
    private Table intoTable;
    private QueryItem environment;
    
    public SelectIntoStatement(QueryContext queryContext) {
        super(queryContext);
    }
    
    public SelectIntoStatement(Table intoTable,
    		QueryItem environment,
    		ObjectList<QueryColumn> columns,
            ColumnGroup softColumns,
            ColumnGroup hardColumns,
            ObjectList<OrderByItem> orderBy,                  
            ObjectList<ColumnExpression> sort,
            boolean sortDeduplicate,
            ObjectList<Table> tables,
            ObjectList<QueryItem> joins,
            boolean distinct,            
            ColumnExpression top,
            ColumnExpression offset,
            boolean selfVisible, 
            QueryContext queryContext) {
    	super(columns, softColumns, hardColumns, orderBy, sort, sortDeduplicate, tables, joins, distinct, top, offset, selfVisible, queryContext);
    	this.intoTable = intoTable;
    	this.environment = environment;
    }
    
    /**
     * SELECT items INTO table FROM ...: the INTO table, and the SELECT without its INTO part, up to the end of the
     * statement.
     */
    public SelectIntoStatement(StringInput input, QueryContext queryContext) throws Exception {
        super(queryContext);
        // The lexer options come from the query context, or are null without one; text is
        // everything from the input's current token onward.
        String quotes = queryContext == null ? null : queryContext.getLexerOptions(), text = input.rest();
        StringInput ahead = new StringInput(text, quotes);
        // Expects an INTO to be present, as isSelectInto checks. findInto leaves ahead on INTO,
        // and nextToken steps past it so that parseTable reads the table name.
        int into = findInto(ahead);
        ahead.nextToken();
        intoTable = ExpressionParser.parseTable(ahead);
        // For "SELECT a INTO t FROM x", into is 9 and ahead next points at FROM, so "SELECT a
        // FROM x" is parsed.
        super.copyFrom(new ListStatement(new StringInput(text.substring(0, into) + " " + text.substring(ahead.peek().position), quotes), queryContext));
        // The whole rest of the caller's input was consumed by this statement, so the input is
        // advanced to its end.
        while (!input.peek().isEnd()) {
            input.nextToken();
        }
    }

    /** Whether the SELECT at the input's current token has an INTO part (before its FROM, outside parentheses). */
    public static boolean isSelectInto(StringInput input) {
        // Scans a fresh input built from the rest, so the caller's position does not move.
        return findInto(new StringInput(input.rest())) >= 0;
    }

    /** The position of the INTO of the SELECT, the input left on it; -1 when there is none. */
    private static int findInto(StringInput input) {
        int depth = 0;
        // Parentheses raise or lower the depth, so an INTO inside a subquery is skipped, and
        // scanning stops at the first top-level FROM. "SELECT (SELECT x INTO y) FROM z" gives -1.
        for (Token t = input.peek(); !t.isEnd() && !(depth == 0 && t.isKeyword("FROM")); t = input.nextToken()) {
            depth += t.isKeyword("(") ? 1 : t.isKeyword(")") ? -1 : 0;
            if (depth == 0 && t.isKeyword("INTO")) {
                return t.position;
            }
        }
        return -1;
    }

    public QueryItem getEnvironment() {
    	return environment;
    }
    
    public Table getIntoTable() {
    	return this.intoTable;
    }

    @Override
    public Object clone() {
    	// Starts with no query context; every field is then filled from this instance.
    	SelectIntoStatement instance = new SelectIntoStatement((QueryContext)null);
        instance.copyFrom(this);
        return instance;
    }

    @Override
    protected void copyFrom(Statement2 statement) {
        super.copyFrom(statement);
        SelectIntoStatement operation = (SelectIntoStatement)statement;
        // Null fields stay null; others are cloned so that the copy does not share them.
        this.intoTable = operation.intoTable == null ? null : (Table)operation.intoTable.clone();
        this.environment = operation.environment == null ? null : (QueryItem)operation.environment.clone();           
    }

}
