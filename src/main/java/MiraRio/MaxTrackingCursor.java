/*
 * Wraps another result cursor and forwards every call to it unchanged. Each time next advances
 * onto a row, it also records the largest non-null value seen in the tracking column named in the
 * settings. That column and its SQL type are resolved once, in the constructor. getMaxValue
 * reports the result and stays null if no column matched or every value was null.
 */
package MiraRio;

import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;

public class MaxTrackingCursor implements ResultCursor {
	private CursorSettings settings;
	private ResultCursor delegate;
	private Column[] columns;
	private Object maxValue;
	/**
	 * A value of -1 means no column matched, and next then never updates the maximum.
	 */
	private int keyColumnIndex = -1;
	private int keyType = Types.TIMESTAMP;

	public MaxTrackingCursor(ResultCursor delegate, CursorSettings settings) throws Exception {
		this.delegate = delegate;
		this.settings = settings;
		// Order matters here: readKeyType needs the index that findKeyColumn found.
		findKeyColumn();
		readKeyType();
	}

	// ResultCursor implementation

	@Override
	public boolean hasRows() throws Exception { return delegate.hasRows(); }

	@Override
	public boolean next() throws Exception {
		boolean hasRow = delegate.next();
		if (keyColumnIndex > -1 && hasRow) {
			updateMax(delegate.getValue(keyColumnIndex, keyType));
		}
		return hasRow;
	}

	@Override
	public boolean isNullColumn(int columnIndex) throws Exception {
		return delegate.isNullColumn(columnIndex);
	}

	@Override
	public void close() throws Exception { delegate.close(); }

	@Override
	public Column[] getColumns() throws Exception {
		// The columns are fetched from the delegate once and reused on later calls.
		if (columns == null) {
			columns = delegate.getColumns();
		}
		return columns;
	}

	@Override
	public Object getValue(int columnIndex) throws Exception {
		return delegate.getValue(columnIndex);
	}

	@Override
	public Object getValue(int columnIndex, int type) throws Exception {
		return delegate.getValue(columnIndex, type);
	}

	@Override
	public int getFetchSize() { return delegate.getFetchSize(); }

	@Override
	public int getUpdateCount() throws Exception { return delegate.getUpdateCount(); }

	@Override
	public void setWarningListener(WarningListener warningListener) {
		delegate.setWarningListener(warningListener);
	}

	// Custom members

	public Object getMaxValue() { return maxValue; }

	private void readKeyType() throws Exception {
		if (keyColumnIndex > -1) {
			Column[] cols = delegate.getColumns();
			keyType = cols[keyColumnIndex].getSqlType();
		}
	}

	private void findKeyColumn() throws Exception {
		Column[] cols = delegate.getColumns();
		for (int i = 0; i < cols.length; i++) {
			// Columns are tried in order, and an alias that does not match falls through to the
			// column name; the first match wins.
			if (cols[i].getAlias() != null && ConfigUtil.matches(settings.trackingColumn, cols[i].getAlias())) {
				keyColumnIndex = i;
				break;
			} else if (ConfigUtil.matches(settings.trackingColumn, cols[i].getName())) {
				keyColumnIndex = i;
				break;
			}
		}
	}

	private void updateMax(Object newValue) throws DataSourceException {
		if (newValue == null) {
			// null value is ignored
			return;
		}
		// Dates become DateValue and any Timestamp becomes TimestampValue, so the comparisons
		// below cast to those wrappers. Types not listed keep the first value they see.
		if (keyType == Types.DATE) {
			newValue = DateValue.fromDate((Date)newValue);
		} else if (newValue instanceof Timestamp) {
			newValue = new TimestampValue((Timestamp)newValue);
		}
		if (maxValue == null) {
			maxValue = newValue;
		} else {
			if (keyType == Types.TIMESTAMP) {
				if (((TimestampValue)newValue).compareTo((TimestampValue)maxValue) > 0) {
					maxValue = newValue;
				}
			} else if (keyType == Types.DATE) {
				if (((DateValue)newValue).compareTo((DateValue)maxValue) > 0) {
					maxValue = newValue;
				}
			} else if (keyType == Types.BIGINT) {
				if (((Long)newValue).longValue() > ((Long)maxValue).longValue()) {
					maxValue = newValue;
				}
			} else if (keyType == Types.INTEGER) {
				if (((Integer)newValue).intValue() > ((Integer)maxValue).intValue()) {
					maxValue = newValue;
				}
			} else if (keyType == Types.VARCHAR) {
				String newString = (String)newValue;
				String maxString = (String)maxValue;
				// Hex strings replace the maximum only when the lengths are equal: 0x0A beats
				// 0x09, but 0x100 never replaces 0x0FF. Numeric strings compare as longs, so 10
				// beats 9. A hex string paired with a non-hex string is never compared.
				if (newString.startsWith("0x") && maxString.startsWith("0x")) {
					// hex values of equal length compare as text
					if (newString.length() == maxString.length() && newString.compareTo(maxString) > 0) {
						maxValue = newValue;
					}
				} else if (ConfigUtil.isNumeric(newString) && ConfigUtil.isNumeric(maxString)) {
					// numeric field
					long newLong = ConfigUtil.parseLong(newString, Long.MIN_VALUE);
					long maxLong = ConfigUtil.parseLong(maxString, Long.MIN_VALUE);
					if (newLong > maxLong) {
						maxValue = newValue;
					}
				}
			}
		}
	}
}
