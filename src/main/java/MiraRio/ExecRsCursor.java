/*
 * Forward-only cursor over rows produced by a reader chain. `open` wraps its arguments in an
 * `Execution` context. `buildReader` then picks a composite or simple statement handler from the
 * definition's root statement, and that handler fills a `ReaderState` and drives a chain builder
 * whose reader becomes the cursor's source. `next` walks the reader's buffered rows by `rowIndex`,
 * and when they run out it calls `reader.fetch` for the next page and restarts at 0. Values are
 * read from the current row and converted to the requested type against the reader's column
 * metadata. `close` disposes the reader and drops it.
 */
package MiraRio;

public class ExecRsCursor implements Cursor, ResultCursor
{
    public static int NO_INDEX = -1;

    private Context context;
    private Reader reader;
    private ReaderFactory factory;
    /**
     * Index into the reader's current row buffer, not an absolute row number; it restarts at 0
     * after every fetch.
     */
    private int rowIndex = 0;
    /**
     * True only until the first fetch, so `fetch` receives true once and false on each later call.
     */
    private boolean firstPass = true;

    ExecRsCursor(ReaderFactory factory)
    {
        this.factory = factory;
    }

    private ReaderState createReaderState()
    {
        return new ReaderState(context);
    }

    private CursorChainBuilder createChainBuilder(Query query, boolean composite) throws Exception
    {
        return composite
            ? new CompositeCursorChainBuilder(context, factory, query)
            : new CursorChainBuilder(context, factory, query);
    }

    private Handler<Context> selectHandler(Context context)
    {
        Statement2 root = context.getRequest().getCommand().getDefinition().getStatement();

        if (root instanceof CompositeQuery)
            return createCompositeHandler(context, root);

        return createSimpleHandler(context, root);
    }

    private SimpleStatementHandler createSimpleHandler(Context context,
        Statement2 statement)
    {
        return new SimpleStatementHandler(context,
            factory,
            statement,
            null);
    }

    private CompositeStatementHandler createCompositeHandler(Context context,
        Statement2 statement)
    {
        return new CompositeStatementHandler(context,
            factory,
            statement,
            null);
    }

    private Object readCell(int index) throws Exception
    {
        // Without a reader the cell reads as null, and `convertValue` then passes the null through
        // unchanged.
        if (reader == null)
            return null;

        return reader.getRows()
            .getRow(rowIndex)
            .getCell(index)
            .getValue();
    }

    private void prepare() throws Exception
    {

    }

    private void release() throws Exception
    {
        if (reader != null)
            reader.dispose(true);

        reader = null;
    }

    void open(ExecutionTarget target, int offset, Options options) throws Exception
    {
        reader = buildReader(new Execution(target, offset, options));
        // Rewinding sets `rowIndex` to -1, so the first `next` moves it to 0, the first buffered
        // row.
        rewind();
    }

    protected Reader buildReader(Context context) throws Exception
    {
        this.context = context;

        prepare();

        ReaderState state = createReaderState();

        Handler<Context> handler = selectHandler(context);
        // The handler must fill the state first, because `createChainBuilder` reads
        // `state.getQuery()` and the hints are set on that same query.
        handler.accept(state);

        Statement2 root = context
            .getRequest()
            .getCommand()
            .getDefinition()
            .getStatement();

        if (root instanceof HintedStatement)
            state.getQuery().setHints(((HintedStatement)root).getHints());

        boolean composite = root instanceof CompositeQuery;
        CursorChainBuilder chainBuilder = createChainBuilder(state.getQuery(), composite);

        handler.accept(chainBuilder);

        // This is whatever reader the builder stored while the handler drove it, and it stays null
        // if the builder never opened one.
        return chainBuilder.getReader();
    }

    private boolean rewind()
    {
        if (reader == null)
            return false;

        rowIndex = NO_INDEX;
        firstPass = true;
        return true;
    }

    static Object convertValue(Object value, int pos, int type, Column[] columns, ValueConverter converter) throws Exception
    {
        // Conversion is skipped in three cases: a null value, the type code -99, or a requested
        // type equal to the column's SQL type. Only a differing type goes through the converter
        // with the column's type info.
        if (value == null)
            return null;

        if (type == -99)
            return value;

        if (type == columns[pos].getSqlType())
            return value;

        return converter.convert(
            value,
            type,
            columns[pos].getTypeInfo(),
            null);
    }

    @Override
    public int getRowCount()
    {
        RowBuffer rows = reader == null
            ? null
            : reader.getRows();

        return rows == null ? 0 : rows.getRowCount();
    }

    private boolean advanceFirstPass() throws Exception
    {
        // `NO_INDEX + 1` is 0, the first row of the page that `fetch` loads.
        rowIndex = NO_INDEX + 1;
        boolean pass = firstPass;
        firstPass = false;
        return reader.fetch(pass);
    }

    @Override
    public boolean next() throws Exception
    {
        Logger2 logger = context.getEnvironment().getLogger();
        if (logger != null)
        {
            int size = getRowCount();
            // The logged position is 1-based against the buffered row count, for example "1 of 3"
            // before the first row is consumed.
            Execution.log("ExecRS.Cursor: " + (rowIndex + 1) + " of " + size, logger);
        }

        if (reader == null)
            return false;

        int count = reader
            .getRows()
            .getRowCount();

        rowIndex++;

        // With 3 buffered rows, a `rowIndex` of 2 becomes 3, which fails `3 < 3`, so the cursor
        // fetches the next page.
        if (rowIndex < count)
            return true;

        return advanceFirstPass();
    }

    @Override
    public boolean isScrollable() throws Exception
    {
        return false;
    }

    @Override
    public Column[] getColumns() throws Exception
    {
        return reader.getColumns();
    }

    @Override
    public void close() throws Exception
    {
        release();
    }

    @Override
    public int getUpdateCount() throws Exception
    {
        return -1;
    }

    @Override
    public boolean rewindTo(int index) throws Exception
    {
        // Only a rewind to `NO_INDEX` is supported, and it succeeds only when a reader exists;
        // every other index returns false.
        return index == NO_INDEX && rewind();
    }

    @Override
    public int getColumnCount()
    {
        return reader.getFieldCount();
    }

    @Override
    public Object getValue(int index) throws Exception
    {
        return getValue(index,
            getColumns()[index].getSqlType());
    }

    @Override
    public Object getValue(int index, int type) throws Exception
    {
        return convertValue(
            readCell(index),
            index,
            type,
            getColumns(),
            context.getConverter(true));
    }

    @Override
    public void setWarningListener(WarningListener observer)
    {
        reader.setWarningListener(observer);
    }
}
