package MiraRio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The metadata session of AzureAdMetadataSource: runs its SELECTs as the connection's Session does, and besides the
 * system tables of the scripts reads the view of the connection properties (sys_connection_props, also called
 * sys_connection_properties: the Name and Value of each property the connection was given). The scalar functions of
 * the select list that the connection of the query knows (_EF_DATA_TYPE_, _EF_GET_SCALE_) are evaluated on the rows
 * read: the query reads their column operands in their place.
 */
public class ConnectionMetadata extends Session {
    private final Connection2 connection;

    public ConnectionMetadata(Connection2 connection) {
        super((JdbcConnection) connection.getBaseConnection());
        this.connection = connection;
    }

    private static boolean isPropertiesView(String name) {
        return ConfigUtil.equalsIgnoreCase("sys_connection_props", name) || ConfigUtil.equalsIgnoreCase("sys_connection_properties", name);
    }

    @Override
    public boolean isSystemTable(String name) throws DataSourceException {
        return isPropertiesView(name) || super.isSystemTable(name);
    }

    @Override
    public Column[] getTableColumns(String name) throws DataSourceException {
        // The properties view has two VARCHAR columns, Name and Value.
        return isPropertiesView(name) ? new Column[] {new Column("Name", Types.VARCHAR), new Column("Value", Types.VARCHAR)} : super.getTableColumns(name);
    }

    @Override
    protected Vector readSystemTable(String name, Hashtable<String, Object> objects, RsbItem input) throws Exception {
        if (!isPropertiesView(name)) {
            return super.readSystemTable(name, objects, input);
        }
        Vector rows = new Vector();
        // One row per connection property, in the map's order.
        for (Map.Entry<String, String> p : connection.getProperties().entrySet()) {
            RsbItem row = new RsbItem();
            row.setValue("Name", p.getKey(), false);
            row.setValue("Value", p.getValue(), false);
            rows.add(row);
        }
        return rows;
    }

    /** An output column: a column of the rows read (at), or a function of some of them and of constants. */
    private static class Cell {
        int at = -1;
        ScalarFunction function;
        final List<Integer> argAt = new ArrayList<Integer>();
        final List<Object> constants = new ArrayList<Object>();
    }

    @Override
    public ResultCursor execute(ExecutionContext context, Parameters values, Options options) throws Exception {
        ListStatement select = (ListStatement) context.getRequest().getDefinition().getStatement();
        FunctionResolver resolver = context.getConnection().getFunctionResolver(select);
        // read holds the items passed to the source as they are; operands holds the column
        // operands of the known functions.
        ObjectList<QueryColumn> items = select.getColumns(), read = new ObjectList<QueryColumn>(), operands = new ObjectList<QueryColumn>();
        int wildcards = 0;
        for (QueryColumn item : items) {
            if (function(resolver, item) == null) {
                read.add(item);
                // Wildcards are counted to size their expansion once the source has run.
                wildcards += item instanceof WildcardColumn ? 1 : 0;
            } else {
                ((FunctionExpression) item).getOperands().stream().filter(o -> o instanceof QueryColumn).forEach(o -> operands.add((QueryColumn) o));
            }
        }
        // With no known function the query runs unchanged.
        if (read.size() == items.size()) {
            return super.execute(context, values, options);
        }
        // Each read item that isn't a wildcard gives one source column.
        int others = read.size() - wildcards;
        // The operands are appended last, so they are the last source columns.
        read.addAll(operands);
        // The request's statement is changed in place.
        select.setColumns(read);
        ResultCursor cursor = super.execute(context, values, options);
        Column[] source = cursor.getColumns();
        // The index of the first operand: 10 source columns and 2 operands give 8.
        int next = 0, operand = source.length - operands.size();
        // All wildcards are taken to expand equally: operand 8, 2 other columns and 2 wildcards
        // give 3 columns each.
        int width = wildcards == 0 ? 0 : (operand - others) / wildcards;
        List<Column> columns = new ArrayList<Column>();
        List<Cell> cells = new ArrayList<Cell>();
        for (QueryColumn item : items) {
            ScalarFunction function = function(resolver, item);
            for (int k = 0; function == null && k < (item instanceof WildcardColumn ? width : 1); k++) {
                Cell cell = new Cell();
                cell.at = next++;
                columns.add(source[cell.at]);
                cells.add(cell);
            }
            if (function != null) {
                Cell cell = new Cell();
                cell.function = function;
                for (SqlExpression o : ((FunctionExpression) item).getOperands()) {
                    // -1 marks a constant. Column operands are taken in the order they were
                    // appended.
                    cell.argAt.add(o instanceof QueryColumn ? operand++ : -1);
                    // A constant without a value is passed as null.
                    cell.constants.add(o instanceof QueryColumn || o.getValue() == null ? null : o.getValue().getObject());
                }
                // The function's column is named by the item's alias and typed by the function.
                columns.add(new Column(item.getAlias(), function.getSqlType()));
                cells.add(cell);
            }
        }
        Vector<Vector> rows = new Vector<Vector>();
        while (cursor.next()) {
            Vector row = new Vector();
            for (Cell cell : cells) {
                Object[] args = new Object[cell.argAt.size()];
                for (int k = 0; k < args.length; k++) {
                    args[k] = cell.argAt.get(k) < 0 ? cell.constants.get(k) : cursor.getValue(cell.argAt.get(k));
                }
                row.add(cell.function == null ? cursor.getValue(cell.at) : cell.function.evaluate(context, args));
            }
            rows.add(row);
        }
        // The rows are buffered before the cursor closes; the result is built from memory.
        cursor.close();
        return new ResultSetBuilder(connection, null).build(columns.toArray(new Column[0]), rows).openCursor();
    }

    /** The scalar function the item calls, when it is one the resolver knows. */
    private static ScalarFunction function(FunctionResolver resolver, QueryColumn item) {
        return item instanceof FunctionExpression && resolver != null ? resolver.getFunction(item.getName()) : null;
    }
}
