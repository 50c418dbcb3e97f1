/*
 * Runs the query text and parameters directly as a provider command, with no preparation step, and
 * returns the provider's cursor unchanged.
 */
package MiraRio;

class ExecutableQuery extends QueryBase {


	@Override
	protected void prepare() throws Exception {
		// nothing to prepare
	}

	@Override
	protected ResultCursor transform(ResultCursor result) throws Exception {
		return result;
	}

	@Override
	public ResultCursor execute() throws Exception {

		// The built command is stored in the inherited field before it is executed.
		command=createCommand(getProvider(), new RequestHandle(queryText, queryParameters, null, null));

		return getProvider().executeCommand(command, context, options);
	}


}
