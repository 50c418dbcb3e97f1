package MiraRio;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the procedures of a connection. A procedure is the embedded script NAME.RSB of AzureAdMetadata: the script
 * interpreter runs it with the statement's arguments as its input item, and each item it pushes is a row of the result,
 * with the script's outputs as the columns.
 */
public class Session {
    private final JdbcConnection connection;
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
        String key = name.toUpperCase() + ".RSB";
        ResultDescriptor procedure = procedures.get(key);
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
     * such procedure.
     */
    public ResultCursor execute(StatementPlan plan, Parameters values, int options) throws Exception {
        String name = ((Table) plan.getPlanContext().getProperties().get("SpName")).getName();
        ResultDescriptor procedure = describe(name);
        if (procedure == null) {
            return null;
        }
        Statement2 statement = plan.getPlanContext().getContext().getStatement();
        ParameterList inputs = ((StoredProcedureCall) plan.getStatement()).getInputParameters();
        RsbItem input = new RsbItem(false);
        for (int i = 0; i < statement.getItems().size(); i++) {
            String arg = statement instanceof ExecStatement ? ((ExecStatement) statement).getParameterColumns().get(i).getName() : "";
            arg = arg.isEmpty() && i < inputs.size() ? inputs.getName(i) : arg;
            Object value = statement.getItems().get(i).getValue();
            if (!arg.isEmpty() && value != null) {
                input.setValue(arg.startsWith("@") ? arg.substring(1) : arg, value.toString(), false);
            }
        }
        Vector items = new FeedWriter(connection.getScriptObjects()).run(name + ".RSB", null, input);
        Column[] columns = new Column[procedure.getColumnInfos().size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new Column(procedure.getColumnInfos().get(i).name, Types.VARCHAR);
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
}
