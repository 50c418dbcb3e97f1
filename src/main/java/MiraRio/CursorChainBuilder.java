/*
 * Builds and opens a linked chain of readers for a query, one reader per table returned by
 * `query.getTables(0)`. Each table gets its reader from the factory, and the reader is linked to
 * the previous one with `setNext`. Only the head of the chain receives the row and paging limits,
 * and then it is opened. Control enters through `process`, which runs `buildReaderFor`,
 * `openReader` and `buildChain` in turn, and the resulting head is stored in `reader` for
 * `getReader`. `handle` delegates to `buildJoinReader`, which this class answers with null.
 */
package MiraRio;

import java.util.List;

public class CursorChainBuilder extends AbstractProcessor
{
	private Query query;
	private Reader reader;
	private ReaderFactory factory;

	public Reader getReader()
	{
		return reader;
	}

	CursorChainBuilder(Context context, ReaderFactory factory, Query query)
	{
		super(context);
		this.factory = factory;
		this.query = query;
	}

	private Reader openReader(Handler<Context> state) throws Exception
	{
		// The field is assigned before `open` runs, so `getReader` returns the built chain even if
		// opening it throws.
		reader = buildChain(state);
		reader.open(query,
			0,
			null);

		return reader;
	}

	private void configureReader(Reader reader,
		Handler<Context> state) throws Exception
	{
		// A true single-row setting overrides the statement's limit: with a statement max of 500
		// and single-row set, `maxRows` is 1.
		int maxRows = BoolUtil.isTrue(query
			.getSettings()
			.getSingleRow())
			? 1
			: getMaxRows(state);

		int pageSize = getPageSize(state);

		RowRange range = query
			.getSettings()
			.getRange();

		reader.configure(
			maxRows,
			pageSize,
			range.getOffset(),
			range.getLimit());
	}

	protected Reader buildChain(Handler<Context> state) throws Exception
	{
		// At least one table is required, because `get(0)` on an empty list throws.
		List list = query.getTables(0);
		Table table = (Table) list.get(0);
		ChildRecord childRecord = table.getChildRecord();

		Reader previousReader = createLink(
			state.getStatement(),
			state.getContext(),
			table,
			JoinDirection.NONE);

		Reader headReader = previousReader;

		// create links
		for (int i = 1; i < list.size(); i++)
		{
			// The join direction comes from the previous table's child record, so link i joins the
			// way table i-1 declares, while the first link always uses `NONE`.
			JoinDirection direction = childRecord.getDirection();

			table = (Table) list.get(i);

			Reader nextReader = createLink(
				state.getStatement(),
				state.getContext(),
				table,
				direction);

			previousReader.setNext(nextReader);
			previousReader = nextReader;
			childRecord = table.getChildRecord();
		}

		// Only the head reader is configured, after all links exist.
		configureReader(headReader, state);

		// return root
		return headReader;
	}

	protected int getMaxRows(Handler<Context> state)
	{
		// This cast requires the handler's statement to be a `ListStatement`; any other statement
		// type throws `ClassCastException`.
		return (
			(ListStatement) state
				.getStatement())
			.getMaxRows();
	}

	protected int getPageSize(Handler<Context> state)
	{
		return (
			(ListStatement) state
				.getStatement())
			.getPageSize();
	}

	private Reader createLink(Statement2 selectStatement,
		Context context,
		Table table,
		JoinDirection direction) throws Exception
	{
		return factory.createReader(selectStatement,
			context,
			table,
			direction);
	}

	protected Reader buildReaderFor(Handler<Context> state, Context ctx) throws Exception
	{
		return openReader(state);
	}

	protected Reader buildJoinReader(Request<Context> request, Context ctx) throws Exception
	{
		// This base version builds no join reader, so `handle` returns null unless a subclass
		// overrides this method.
		return null;
	}

	protected void prepareContext(Context ctx)
	{
	}

	@Override
	protected void initialize(Object context)
	{
		prepareContext((Context) context);
	}

	@Override
	protected Object process(
		Handler state,
		Object context) throws Exception
	{
		return buildReaderFor(
			state,
			(Context) context);
	}

	@Override
	protected Object handle(
		Request request,
		Object context) throws Exception
	{
		return buildJoinReader(
			request,
			(Context) context);
	}
}
