/*
 * Runs a query taken from a DatabaseSession: execute calls init, then the prepare hook, then
 * executeStatements, then prepares and runs the main query and hands its cursor to the subclass's
 * processResults. init must run first because it fills the connection, query, parameters, schema
 * cache and session fields that every later step reads. Before the main query runs, each table
 * named by the statement that the session does not report as existing gets a statement built from
 * its cached column metadata and run. writeRows and writeAffectedRows are helpers a subclass can
 * call from processResults to push output back through the context.
 */
package MiraRio;

import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

public abstract class AbstractQueryExecutor implements Command
{
	protected Connection2 connection;
	protected Query query;
	protected Parameters parameters;
	protected Session session;
	protected SchemaCache schemaCache;
	protected DatabaseSession context;

	@Override
	public String getDescription()
	{
		return null;
	}

	/**
	 * Errors from preparing, running or processing are wrapped as CORE errors; the finally block
	 * closes the cursor before the plan and drops any close failure, so that failure cannot
	 * replace the error already being thrown.
	 */
	@Override
	public void execute(DatabaseSession context) throws DataSourceException
	{
		this.init(context);
		this.prepare();
		executeStatements();

		StatementPlan plan = null;
		ResultCursor rs = null;

		try {
			RequestHandle handle = new RequestHandle(query, 1);
			plan = session.prepare(handle);
			rs = session.execute(plan, parameters, 0);

			processResults(rs);
		} catch (Exception e) {
			throw ErrorFactory.wrap(e, ErrorCategory.CORE);
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (Exception ignore) {}

			try {
				if (plan != null) plan.close();
			} catch (Exception ignore) {}
		}
	}

	protected abstract void processResults(ResultCursor rs) throws Exception;

	/**
	 * Empty hook that runs after init and before executeStatements, so an override already sees
	 * every field init set.
	 */
	protected void prepare() throws DataSourceException { }

	protected void init(DatabaseSession context) throws DataSourceException
	{
		this.context = context;
		connection = (Connection2) context.getObject("connection");
		query = (Query) context.getObject("query");
		parameters = (Parameters) context.getObject("parameters");

		schemaCache = new SchemaCache(connection, null);

		try {
			session = connection.openSession(false);
		} catch (Exception e) {
			throw ErrorFactory.wrap(e, ErrorCategory.CORE);
		}
	}

	protected void executeStatements() throws DataSourceException
	{
		Statement2 stmt = query.getStatement();
		// A ListStatement carries several tables and each one is handled in order; any other
		// statement contributes just its one table.
		if(stmt instanceof ListStatement) {
			for(Table table : ((ListStatement)stmt).getTables())
				executeStatement(table);
		} else
			executeStatement(stmt.getTable());
	}

	protected void writeRows(ResultCursor rs) throws Exception
	{
		if (rs == null)
			return;

		Column[] cols = rs.getColumns();
		if (cols == null)
			return;

		// Maps each lower-cased column alias to its position, e.g. aliases "Id" and "Name" give
		// {"id"=0, "name"=1}; two aliases equal apart from case keep the later index.
		HashMap colMap = new HashMap();
		for (int i = 0; i < cols.length; i++) {
			colMap.put(cols[i].getAlias().toLowerCase(), Integer.valueOf(i));
		}

		ResponseRow row = context.getSchema();
		row.setIndexed(true);

		while (rs.next()) {
			// A fresh vector per row, pre-sized with nulls so set(i) works for every column index
			// from 0 to cols.length - 1.
			Vector<String> data = new Vector<String>(cols.length);
			data.setSize(cols.length);

			row.setColumnIndex(colMap);
			for (int i = 0; i < cols.length; i++) {
				// Every value is requested as VARCHAR and cast to String, whatever the column's
				// own SQL type.
				String val = (String) rs.getValue(i, Types.VARCHAR);
				data.set(i, val);
			}
			row.setValues(data);

			// Commits once per row, so the shared schema row is handed on before the next row
			// overwrites its values.
			context.commit();
		}
	}

	protected void writeAffectedRows(ResultCursor rs) throws Exception
	{
		if (rs == null)
			return;

		// The update count is stored as text under "@affectedrows", e.g. a count of 3 becomes "3".
		int rows = rs.getUpdateCount();
		context.putString("@affectedrows", rows + "");
		context.commit();
	}

	// Runs the statement built from the table's columns unless the table already exists in the session.
	private void executeStatement(Table table) throws DataSourceException
	{
		if (TableUtil.exists(session, table)) {
			return;
		}

		StatementPlan plan = null;
		ResultCursor cursor = null;

		try {
			Column[] columns = schemaCache.getColumns(connection.getCatalog(),
												connection.getSchema(), table.getName(), null);

			String sql = buildQueryString(table, columns);

			Query q = Query.parse(sql);
			RequestHandle handle = new RequestHandle(q, 1);
			plan = session.prepare(handle);
			cursor = session.execute(plan, null, 0);
		} catch (Exception e) {
			throw ErrorFactory.wrap(e, ErrorCategory.CORE);
		} finally {
			try {
				if (cursor != null) cursor.close();
			} catch (Exception ignore) {}

			try {
				if (plan != null) plan.close();
			} catch (Exception ignore) {}
		}
	}

	private static String buildQueryString(Table table, Column[] columns) throws Exception {
		QueryBuilder qb = QueryBuilder.create();
		SqlDialect dialect = new SqlDialect(null);
		qb.setDialect(dialect);

		qb.setTable(table);

		// Size and scale are kept as decimal strings, e.g. length 255 and scale 0 give "255" and
		// "0", while the key and nullable flags copy straight from the column metadata.
		ObjectList<ColumnSpec> colDef = new ObjectList<>();
		for(int i = 0; i < columns.length; i++) {
			Column column = columns[i];
			ColumnSpec def = new ColumnSpec();
			def.name = column.getName();
			def.size = ("" + column.getLength());
			def.scale = ("" + column.getScale());
			def.typeName = SqlTypes.nameOf(column.getSqlType());
			def.key = column.isKey();
			def.nullable = column.isNullable();

			colDef.add(def);
		}
		qb.setColumns(colDef);

		return qb.build();
	}
}
