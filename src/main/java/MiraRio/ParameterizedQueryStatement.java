/*
 * Procedure call that, when the query has a parsed statement, takes the procedure name from that
 * statement's table and loads parameter metadata itself; without a statement it defers to
 * StoredProcedureCall. Loaded parameters are cached: metadata is queried only while parameters is
 * null, and the result is split into input parameters, output parameters and the bound argument
 * items that pair with the outputs.
 */
package MiraRio;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;

class ParameterizedQueryStatement extends StoredProcedureCall
{
	@Override
	protected Table getProcedureName() {
		if (query.getStatement() == null)
			return super.getProcedureName();
		else
			return query.getStatement().getTable();
	}

	@Override
	protected void bindParameters()
			throws Exception
	{
		applyParameters(query, parameterValues, connection.getParameterOptions());
	}

	@Override
	protected void loadMetadata()
			throws Exception
	{
		// With no statement, any earlier parameter list is dropped before the parent's loading
		// runs.
		if (query.getStatement() == null) {
			parameters = null;
			super.loadMetadata();
		} else {
			checkPassThrough();

			if (parameters == null) {
				Table procedureInfo = getProcedureName();

				try {
					String catalog = procedureInfo.getCatalog();
					String schema = procedureInfo.getSchema();
					String name = procedureInfo.getName();
					parameters = new ParameterList(getMetadata().getProcedureParameters(catalog, schema, name));

					inputParameters = new ParameterList();

					for (ProcedureParameter param : parameters.getAll()) {
						// An IN parameter named "*" is taken out of the list and only sets
						// hasWildcard; of the rest, IN, OUT and INOUT parameters become inputs, so
						// return-value, result-column and unknown-direction entries are left out.
						if (("*".equals(param.getName())) && (param.getDirection() == DatabaseMetaData.procedureColumnIn))
						{
							parameters.remove(param);
							hasWildcard = true;
						} else if ((param.getDirection() == DatabaseMetaData.procedureColumnIn) || (param.getDirection() == DatabaseMetaData.procedureColumnOut) || (param.getDirection() == DatabaseMetaData.procedureColumnInOut))
						{
							inputParameters.add(param);
						}
					}
				}
				catch (Exception ex) {
					throw ErrorFactory.wrap(ex, ErrorCategory.STMT);
				}

				if ((query != null) && (query.getExecStatement() != null) && (query.getType() == QueryType.EXEC))
				{
					outputParameters = new ParameterList();
					boundParameters = new ArrayList<>();
					ObjectList<QueryColumn> columns = query.getExecStatement().getParameterColumns();
					for (int x = 0; x < columns.size(); x++) {
						QueryColumn column = columns.get(x);
						QueryItem item = (QueryItem)column.getExpression();
						// Only variable, non-constant arguments of the EXEC call are matched to
						// procedure parameters; constant arguments are skipped.
						if ((item.isVariable()) && (!item.isConstant())) {
							ProcedureParameter param = findParameterByName(column.getName(), 0);

							// Fallbacks when the exact name fails: "Total#2" is retried as
							// "Total", a name starting with "@" is retried with mode 1, and any
							// other, e.g. "Count", is retried as "@Count".
							if (param == null)
							{
								int aliasIdx = column.getName() == null ? -1 : column.getName().indexOf("#");
								if (aliasIdx > -1) {
									param = findParameterByName(column.getName().substring(0, aliasIdx), 0);
								} else if (ConfigUtil.startsWith(column.getName(), "@")) {
									param = findParameterByName(column.getName(), 1);
								} else
									param = findParameterByName("@" + column.getName(), 0);
							}
							if (param == null) {
								throw ErrorFactory.create(ErrorCategory.STMT, "The parameter '{0}' does not exist.", new Object[] { column.getName() });
							}

							// outputParameters and boundParameters grow in step, so entry i of one
							// pairs with entry i of the other.
							outputParameters.add(param);
							boundParameters.add(item);
						}
					}
				} else {
					// Without an EXEC statement every input parameter also counts as an output and
					// nothing is bound.
					outputParameters = inputParameters;
					boundParameters = new ArrayList<>();
				}
			}
		}
	}
}
