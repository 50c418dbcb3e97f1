/*
 * Index arithmetic ties the members together. The wrapped cursor's column count is both the
 * position of the extra descriptor in getColumns and the index at which getValue returns false
 * without asking the wrapped cursor. getColumnCount reports one more than the wrapped count. Every
 * other call passes straight through to the wrapped cursor.
 */
package MiraRio;

/**
 * Wraps a cursor and appends a synthetic boolean "_cdatasync_deleted" column
 * that always reads false.
 */
public class DeletedColumnWrapper implements ResultCursor {
	private ResultCursor delegate;
	/**
	 * Built lazily by getColumns and cleared by reset, so the wrapped columns are read again after
	 * a reset.
	 */
	private Column[] deletedColumnCache;
	
	public DeletedColumnWrapper(ResultCursor delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean next() throws Exception {
		return delegate.next();
	}

	@Override
	public boolean hasMoreRows() throws Exception {
		return delegate.hasMoreRows();
	}

	@Override
	public boolean fetch(int batchSize) throws Exception {
		return delegate.fetch(batchSize);
	}

	@Override
	public void reset() throws Exception {
		delegate.reset();
		deletedColumnCache = null;
	}

	@Override
	public Column[] getColumns() throws Exception {
		if (deletedColumnCache == null) {
			Column[] cols = delegate.getColumns();
			Column[] newCols = new Column[cols.length + 1];
			for (int i = 0; i < cols.length; i++) {
				newCols[i] = cols[i];
			}
			// The descriptor's index is cols.length, so 5 wrapped columns give index 5, the same
			// index getValue intercepts.
			newCols[cols.length] = new ColumnDescriptor(cols.length, "", "",
					"", "", "_cdatasync_deleted",
					"_cdatasync_deleted", java.sql.Types.BOOLEAN, 0, 0, 0, 0, false, false, false, true, false, false,
					false, null, null, null);
			deletedColumnCache = newCols;
		}

		return deletedColumnCache;
	}

	@Override
	public Object getValue(int columnIndex) throws Exception {
		// Only the exact index equal to the wrapped column count is intercepted; every other
		// index, including out-of-range ones, goes to the wrapped cursor.
		if (columnIndex == delegate.getColumnCount()) {
			return Boolean.FALSE;
		}
		return delegate.getValue(columnIndex );
	}

	@Override
	public Object getValue(int columnIndex, int sqlType) throws Exception {
		if (columnIndex == delegate.getColumnCount()) {
			return Boolean.FALSE;
		}
		return delegate.getValue(columnIndex, sqlType);
	}

	@Override
	public int getColumnCount() {
		return delegate.getColumnCount() + 1;
	}

	@Override
	public int getRowCount() {
		return delegate.getRowCount();
	}

	@Override
	public void setWarningListener(WarningListener listener) {
		delegate.setWarningListener(listener);
	}

	@Override
	public void close() throws Exception {
		delegate.close();
	}
}
