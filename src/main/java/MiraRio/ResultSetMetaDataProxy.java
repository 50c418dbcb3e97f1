/*
 * Wraps a ResultSetMetaData and forwards each JDBC call to it unchanged. Before each forwarded
 * call it opens a Scope, and try-with-resources closes that Scope when the call returns or throws.
 * Column indexes, results and exceptions pass through untouched. The ProxyWrapper methods expose
 * the wrapped object directly and open no scope.
 */
package MiraRio;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetMetaDataProxy implements ProxyWrapper, ResultSetMetaData
{
	/**
	 * Set once by the constructor with no null check; with a null delegate the forwarding methods
	 * throw NullPointerException, while isProxyFor returns false.
	 */
	private final ResultSetMetaData delegate;

	public ResultSetMetaDataProxy(ResultSetMetaData delegate)
	{
		this.delegate = delegate;
	}

	/**
	 * The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
	 * assigns the result, not here.
	 */
	@Override
	public <T> T getImpl()
	{
		return (T)delegate;
	}

	/**
	 * Tests the delegate's own class without calling the delegate. isWrapperFor differs: it lets
	 * the delegate answer about whatever it wraps.
	 */
	@Override
	public boolean isProxyFor(Class<?> theClass)
	{
		return theClass.isInstance(delegate);
	}

	/**
	 * Scope.begin runs before the delegate is touched, and the scope closes even if the delegate
	 * throws; every method below repeats this pattern.
	 */
	@Override
	public int getColumnCount() throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.getColumnCount();
		}
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.isAutoIncrement(column);
		}
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.isCaseSensitive(column);
		}
	}

	@Override
	public boolean isSearchable(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.isSearchable(column);
		}
	}

	@Override
	public boolean isCurrency(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.isCurrency(column);
		}
	}

	@Override
	public int isNullable(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.isNullable(column);
		}
	}

	@Override
	public boolean isSigned(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.isSigned(column);
		}
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.getColumnDisplaySize(column);
		}
	}

	@Override
	public String getColumnLabel(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.getColumnLabel(column);
		}
	}

	@Override
	public String getColumnName(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.getColumnName(column);
		}
	}

	@Override
	public String getSchemaName(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.getSchemaName(column);
		}
	}

	@Override
	public int getPrecision(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.getPrecision(column);
		}
	}

	@Override
	public int getScale(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.getScale(column);
		}
	}

	@Override
	public String getTableName(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.getTableName(column);
		}
	}

	@Override
	public String getCatalogName(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.getCatalogName(column);
		}
	}

	/**
	 * Returns the delegate's java.sql.Types code unchanged, a form that EdmTypes.edmNameForType
	 * accepts.
	 */
	@Override
	public int getColumnType(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.getColumnType(column);
		}
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.getColumnTypeName(column);
		}
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.isReadOnly(column);
		}
	}

	@Override
	public boolean isWritable(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.isWritable(column);
		}
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.isDefinitelyWritable(column);
		}
	}

	@Override
	public String getColumnClassName(int column) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.getColumnClassName(column);
		}
	}

	/**
	 * Forwarded to the delegate, so the wrapped metadata answers the unwrap request rather than
	 * this proxy.
	 */
	@Override
	public <T> T unwrap(Class<T> tClass) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.unwrap(tClass);
		}
	}

	/**
	 * Like unwrap, this is answered entirely by the delegate inside a scope.
	 */
	@Override
	public boolean isWrapperFor(Class<?> aClass) throws SQLException
	{
		try (Scope callScope = Scope.begin())
		{
			return delegate.isWrapperFor(aClass);
		}
	}
}
