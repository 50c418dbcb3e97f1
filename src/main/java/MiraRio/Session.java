package MiraRio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the procedures and SELECT statements of a connection. A procedure is the embedded script NAME.RSB of
 * AzureAdMetadata: the script interpreter runs it with the statement's arguments as its input item, and each item it
 * pushes is a row of the result, with the script's outputs as the columns (the output * as the names of what it
 * pushes). INSERT, UPDATE, DELETE and GETDELETED run
 * the script sys_data's method for them. A SELECT is read by an ExecRsCursor whose
 * readers (TableReader) this session creates, after its tables are resolved (a system table's columns are those its
 * script declares, any other table's those of the connection's metadata) and its columns checked.
 */
public class Session implements ReaderFactory {
    private final JdbcConnection connection;
    /**
     * Cached procedure descriptions, keyed by the upper-cased "NAME.RSB".
     */
    private final Hashtable<String, ResultDescriptor> procedures = new Hashtable<String, ResultDescriptor>();

    public Session(JdbcConnection connection) {
        this.connection = connection;
    }

    public StatementPlan prepare(RequestHandle handle) {
        return new StatementPlan(handle);
    }

    /** The inputs of the procedure; none when there is no such procedure. */
    public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String name) throws DataSourceException {
        ResultDescriptor procedure = describe(name);
        return procedure == null ? new ProcedureParameter[0] : procedure.getParameters();
    }

    /** What the script of the procedure declares; null when there is no such procedure. */
    public ResultDescriptor describe(String name) throws DataSourceException {
        // The key is upper-cased, so names differing only in case share one entry.
        String key = name.toUpperCase() + ".RSB";
        ResultDescriptor procedure = procedures.get(key);
        // The script is looked up only on a cache miss. A procedure with no script is not cached
        // and is looked up again next time.
        String script = procedure == null ? AzureAdMetadata.getDefault().getSchema(key) : null;
        if (script != null) {
            procedure = new ResultDescriptor(name, script);
            procedures.put(key, procedure);
        }
        return procedure;
    }

    public void resetCache() {
        procedures.clear();
    }

    /**
     * Runs the procedure "SpName" of the plan, whose statement is a StoredProcedureCall: EXEC arguments go to the
     * inputs they name, CALL arguments and positional EXEC arguments to the inputs in order. Null when there is no
     * such procedure. A plan without one runs its query with the values: see run.
     */
    public ResultCursor execute(StatementPlan plan, Parameters values, int options) throws Exception {
        // Without an "SpName" property the plan is not a procedure call and runs as a query.
        if (plan.getPlanContext().getProperties() == null || plan.getPlanContext().getProperties().get("SpName") == null) {
            return run(plan, values, options);
        }
        // "SpName" holds a Table; its name is the procedure's name.
        String name = ((Table) plan.getPlanContext().getProperties().get("SpName")).getName();
        ResultDescriptor procedure = describe(name);
        if (procedure == null) {
            return null;
        }
        Statement2 statement = plan.getPlanContext().getQuery().getStatement();
        ParameterList inputs = ((StoredProcedureCall) plan.getStatement()).getInputParameters();
        RsbItem input = new RsbItem(false);
        for (int i = 0; i < statement.getItems().size(); i++) {
            // Only EXEC arguments carry a name; a CALL argument starts as "" and falls back to its
            // position.
            String arg = statement instanceof ExecStatement ? ((ExecStatement) statement).getParameterColumns().get(i).getName() : "";
            // A positional argument beyond the declared inputs keeps "" and is skipped below.
            arg = arg.isEmpty() && i < inputs.size() ? inputs.getName(i) : arg;
            Object value = statement.getItems().get(i).getValue();
            // Unnamed arguments and null values are not set, so the script sees that input as
            // absent. A leading "@" is dropped: "@top" sets "top".
            if (!arg.isEmpty() && value != null) {
                input.setValue(arg.startsWith("@") ? arg.substring(1) : arg, value.toString(), false);
            }
        }
        Vector items = new FeedWriter(connection.getScriptObjects()).run(name + ".RSB", null, input);
        // Declaration order is kept and duplicate names are dropped.
        java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<String>();
        for (ResultColumnInfo info : procedure.getColumnInfos()) {
            if (!info.name.equals("*")) {
                names.add(info.name);
            }
            // For the "*" output, the attribute names of every pushed item are added, each item's
            // in sorted order. Example: outputs id, * and an item with b, a, id give the columns
            // id, a, b.
            for (Object item : info.name.equals("*") ? items : new Vector()) {
                names.addAll(new java.util.TreeSet<String>(((RsbItem) item).getAttributes().keySet()));
            }
        }
        Column[] columns = new Column[names.size()];
        int c = 0;
        for (String column : names) {
            // Every result column is VARCHAR, whatever the script pushes.
            columns[c++] = new Column(column, Types.VARCHAR);
        }
        Vector<Vector> rows = new Vector<Vector>();
        for (Object item : items) {
            Vector row = new Vector();
            for (Column column : columns) {
                row.add(((RsbItem) item).getValue(column.getName(), -1));
            }
            rows.add(row);
        }
        return new ResultSetBuilder(connection, null).build(columns, rows).openCursor();
    }

    /**
     * Runs the plan's query with the values: a SELECT as executeCommand does (at most maxRows rows, 0: all); an
     * INSERT, UPDATE or DELETE gives no rows and its update count. Other statements are not supported.
     */
    private ResultCursor run(StatementPlan plan, Parameters values, int maxRows) throws Exception {
        Query query = plan.getPlanContext().getDefinition();
        if (query.getException() != null) {
            throw query.getException();
        }
        QueryType type = query.getType();
        if (type == QueryType.SELECT) {
            // A fresh property table replaces the plan's. It holds "parameters" only when values
            // were given.
            Hashtable<String, Object> properties = new Hashtable<String, Object>();
            if (values != null) {
                properties.put("parameters", values);
            }
            plan.getPlanContext().setProperties(properties);
            Options options = new Options();
            // maxRows is the int that execute received as options.
            options.maxRows = maxRows;
            return executeCommand(plan, connection, options);
        }
        if (type != QueryType.INSERT && type != QueryType.UPDATE && type != QueryType.DELETE) {
            throw JdbcProxy.unsupported(type + " statement");
        }
        // The update count is the number of items the sys_data op pushed.
        int count = executeUpdate(query, values);
        // A write returns an empty, column-less cursor whose update count is the written row
        // count.
        return new ResultCursorWrapper(new ResultSetBuilder(connection, null).build(new Column[0], new Vector<Vector>()).openCursor()) {
            @Override
            public int getUpdateCount() {
                return count;
            }
        };
    }

    /** A system table: sys_tables, sys_tablecolumns, ..., read through its own script. */
    public boolean isSystemTable(String name) throws DataSourceException {
        return SystemObjects.isSystemTable(name);
    }

    /** The columns of the table (of a system table: its script's columns, then its inputs); an error when there is no such table. */
    public Column[] getTableColumns(String name) throws DataSourceException {
        ArrayList<Column> columns = new ArrayList<Column>();
        if (isSystemTable(name)) {
            RsdReader reader = new RsdReader(connection, null);
            for (ResponseRow row : reader.readRows(reader.resolve(name + ".rsd"))) {
                // Every "#" is removed from the declared name before it is used as a column name.
                String column = row.get("info:name").replace("#", "");
                // Names are compared ignoring case; the first declaration of a name wins.
                boolean known = columns.stream().anyMatch(c -> c.getName().equalsIgnoreCase(column));
                // && binds tighter than ||. A "data" row is taken even when named "*"; an "input"
                // row is taken only when not "*". Neither is taken when the name is already known.
                if (("data".equals(row.get("info:type")) || "input".equals(row.get("info:type")) && !column.equals("*")) && !known) {
                    columns.add(new Column(column, SqlTypeNames.getTypeCode(row.get("info:datatype"))));
                }
            }
            return columns.toArray(new Column[0]);
        }
        // Any other table's columns come from the connection's table settings; null means the
        // table does not exist.
        ConnectionOptions table = SettingsParser.getTableOptions(connection, null, null, name, true, false);
        if (table == null) {
            throw ErrorFactory.create(ErrorCategory.STMT, "Table or view [{0}] not found.", name);
        }
        return table.getColumns();
    }

    /** The items the script of the system table pushes, its inputs in input (TableReader reads them as rows). */
    protected Vector readSystemTable(String name, Hashtable<String, Object> objects, RsbItem input) throws Exception {
        return new FeedWriter(objects).run(name.toUpperCase() + ".RSD", null, input);
    }

    /** Prepares the session for its queries: nothing is read ahead (the metadata is read when first asked for). */
    public void initialize() throws Exception {
    }

    /** The columns of the table (the one named column, when column is not null). */
    public Column[] findColumns(String catalog, String schema, String table, String column) throws DataSourceException {
        // With column null, every column is returned; names are compared with
        // ConfigUtil.namesEqual.
        return java.util.Arrays.stream(getTableColumns(table)).filter(c -> column == null || ConfigUtil.namesEqual(column, c.getName())).toArray(Column[]::new);
    }

    /** Runs the SELECT of the context's request (a QueryProcessor's) with these parameter values, as executeCommand does. */
    public ResultCursor execute(ExecutionContext context, Parameters values, Options options) throws Exception {
        RequestHandle request = context.getRequest();
        // Any properties the request already held are replaced.
        request.setProperties(new Hashtable<String, Object>());
        if (values != null) {
            request.getProperties().put("parameters", values);
        }
        return executeCommand(prepare(request), connection, options);
    }

    @Override
    public Reader createReader(Statement2 statement, Context context, Table table, JoinDirection direction) {
        return new TableReader(this, statement, context, table);
    }

    /** Binds the values to the statement's parameter markers ("?n": the n-th value). */
    private static void bind(Statement2 statement, Parameters values) throws DataSourceException {
        for (QueryItem item : statement.getItems()) {
            // Every item is read as a marker "?n" and maps to index n-1: "?3" takes values.get(2).
            // A name without a number after its first character throws NumberFormatException.
            int n = Integer.parseInt(item.getName().substring(1)) - 1;
            // A missing or null value fails with the marker's name, before anything runs.
            if (values == null || n >= values.size() || values.get(n) == null) {
                throw ErrorFactory.create(ErrorCategory.STMT, "Unable to bind the parameter: {0}.", item.getName());
            }
            item.setValue(values.get(n).getValue());
        }
    }

    /**
     * Runs an INSERT, UPDATE, DELETE or GETDELETED, its parameter markers bound to the values: the script sys_data's
     * POST, MERGE, DELETE or GETDELETED with the table's name, the statement as the session object "query". Returns
     * the items the op pushes: one for each row written; for GETDELETED, one for each item deleted.
     */
    private Vector write(Query query, Parameters values) throws Exception {
        if (query.getException() != null) {
            throw query.getException();
        }
        bind(query.getStatement(), values);
        Hashtable<String, Object> objects = connection.getScriptObjects();
        // The shared "query" object is overwritten on every write; the sys_data script reads the
        // statement from it.
        objects.put("query", query);
        RsbItem input = new RsbItem();
        input.setValue("Table", query.getStatement().getTableName(), false);
        QueryType type = query.getType();
        // Any type other than INSERT, UPDATE or DELETE runs GETDELETED.
        String method = type == QueryType.INSERT ? "POST" : type == QueryType.UPDATE ? "MERGE" : type == QueryType.DELETE ? "DELETE" : "GETDELETED";
        return new FeedWriter(objects).run("SYS_DATA.RSD", method, input);
    }

    /** Runs an INSERT, UPDATE or DELETE; the number of rows it wrote. */
    public int executeUpdate(Query query, Parameters values) throws Exception {
        return write(query, values).size();
    }

    /** Runs a GETDELETED: the ids (column id) of the items deleted from the table. */
    public ResultCursor getDeleted(Query query, Parameters values) throws Exception {
        Column[] columns = {new Column("id", Types.VARCHAR)};
        Vector<Vector> rows = new Vector<Vector>();
        for (Object item : write(query, values)) {
            rows.add(new Vector(java.util.List.of(String.valueOf(((RsbItem) item).getValue("id", -1)))));
        }
        return new ResultSetBuilder(connection, null).build(columns, rows).openCursor();
    }

    /**
     * Runs the SELECT (or UNION of SELECTs) of the plan: binds its parameter values, resolves its tables, checks its
     * columns (SelectColumnValidator), and opens its cursor.
     */
    public ResultCursor executeCommand(StatementPlan command, JdbcConnection context, Options options) throws Exception {
        Query query = command.getCommand().getDefinition();
        if (query.getException() != null) {
            throw query.getException();
        }
        QueryNode select = Query.cast(query.getStatement(), QueryNode.class);
        if (select == null) {
            throw JdbcProxy.unsupported(query.getType() + " statement");
        }
        // Parameters come from the "parameters" property that run or execute set. Without it, any
        // marker fails to bind.
        bind(select, command.getCommand().getProperties() == null ? null : (Parameters) command.getCommand().getProperties().get("parameters"));
        for (ListStatement side : selects(select, new ArrayList<ListStatement>())) {
            // maxRows limits only a plain SELECT. For a UNION, select is the composite, no side
            // equals it, and every side reads all its rows.
            side.setMaxRows(side == select && options.maxRows > 0 ? options.maxRows : -1);
            for (Table table : side.getTables()) {
                ObjectList<QueryColumn> columns = new ObjectList<QueryColumn>();
                for (Column c : getTableColumns(table.getName())) {
                    columns.add(new ParseResult(c.getName(), null));
                }
                ListStatement source = new ListStatement((QueryContext) null);
                source.setColumns(columns);
                // Each table gets a source listing its column names; the validator below needs
                // these to check column references.
                table.setSource(source, true);
            }
        }
        // This must come after every table has its source.
        select.accept(new SelectColumnValidator());
        ExecRsCursor cursor = new ExecRsCursor(this);
        cursor.open(new ExecutionTarget(context, command), 0, options);
        return cursor;
    }

    /** The SELECTs of a query: itself, or those of both sides of a UNION. */
    private static ArrayList<ListStatement> selects(QueryNode node, ArrayList<ListStatement> list) {
        // Nested UNIONs are flattened left to right.
        if (node instanceof CompositeQuery) {
            selects(((CompositeQuery) node).getLeftSource(), list);
            selects(((CompositeQuery) node).getRightSource(), list);
        } else {
            list.add((ListStatement) node);
        }
        return list;
    }
}
