/*
 * Adapts a generic driver connection to Databricks. During initialize it decides whether
 * TIMESTAMP_NTZ is available, first from the HTTP path property and otherwise from a server
 * version read once with SELECT VERSION() and cached. It then builds a fixed type table, which
 * includes an NTZ entry only when that flag is set. SQL rewriting handles two cases specially:
 * CREATE TABLE is written through this connection's own generator, and ALTER TABLE ADD gets COLUMN
 * ( … ) wrapped around its column part. Column alteration settings have two flag bits cleared
 * before the generic handling runs.
 */
package MiraRio;

import java.sql.SQLException;
import java.util.Vector;

public class DatabricksConnection extends BaseDriver {

	/**
	 * Stays false until initialize sets it, and getTypeInfo reads it to decide whether to add the
	 * TIMESTAMP_NTZ entry.
	 */
	private boolean supportsTimestampNtz;	

	public DatabricksConnection(JdbcConnection jdbcConnection) {
		super(jdbcConnection);
		supportsTimestampNtz = false;
	}

	@Override
	protected void initialize(boolean connecting) throws Exception {
		// The base setup runs first because the version check below reads connection properties
		// and may run a query.
		super.initialize(connecting);
		supportsTimestampNtz = hasModernVersion();			
	    // The type table is rebuilt only after supportsTimestampNtz is set, since getTypeInfo
	    // depends on it.
	    typeInfos = getTypeInfo();
	}
	
	@Override
	public DriverConnectionSettings getConnectionSettings() {		
		// Stores the base settings in the inherited field and marks them customized before
		// returning that same object.
		connectionSettings = super.getConnectionSettings();
		connectionSettings.customized = true;
		return connectionSettings;
	}
		
	
	@Override
	public String rewriteSql(Statement2 statement) throws Exception {
		if (statement instanceof CreateTableStatement) {
			CreateTableStatement createTable = (CreateTableStatement) statement;
			String tableName = createTable.getTableName();
			// A table name equal to TEMP or TEMPORARY, compared ignoring case, is cleared to an
			// empty string before any SQL is produced.
			if (ConfigUtil.equalsIgnoreCase(tableName, "TEMP") || ConfigUtil.equalsIgnoreCase(tableName, "TEMPORARY")) {
				createTable.setTableName("");
			}			
			
			// The listener sees the statement after the name change, not the table name as it was
			// given.
			Query parsedQuery = new Query(statement);
			if (queryListener != null) {
				queryListener.onQuery(parsedQuery);
			}

			// CREATE TABLE SQL comes from a generator bound to this connection's sqlContext and
			// the statement's own context, not from super.rewriteSql.
			SqlGenerator generator = new SqlGenerator(sqlContext);			
			generator.setStatementContext(statement.getStatementContext());
			
			SqlWriter writer = SqlWriter.create(generator);			
			writer.setContext(sqlContext);
			return writer.write(statement);
		} else if (statement instanceof AlterTableStatement) {
			AlterTableStatement alterTable = (AlterTableStatement) statement;
			// Only ADD COLUMN operations are reshaped; other ALTER kinds go to the generic rewrite
			// at the end.
			if (alterTable.getOperation().getKind() == AlterKind.ADD_COLUMN) {
				String sql = super.rewriteSql(alterTable);
				String upperSql = sql.toUpperCase();						
				// The search is done on an upper-cased copy so that "add" in any case matches;
				// only the first " ADD " is used. For example, "ALTER TABLE t ADD c INT" gives pos
				// 13, and the result is "ALTER TABLE t ADD COLUMN (c INT)". With no match, control
				// falls to the generic rewrite below.
				if (upperSql.indexOf(" ADD ") > 0) {
					int pos = upperSql.indexOf(" ADD ");
					return sql.substring(0, pos + 5) + "COLUMN (" + sql.substring(pos + 5) + ")";
				}
			}
		}
		
		return super.rewriteSql(statement);
	}				
	
	/**
	 * Reports true when the HTTP path names endpoints or warehouses, without querying the server,
	 * or when the server version is 3.4 or later. A null version counts as not modern.
	 */
	private boolean hasModernVersion() throws Exception {
		String httpPath = getProperties().get("httppath");
		
		if (!ConfigUtil.isNullOrEmpty(httpPath)
				&& (httpPath.contains("endpoints") || httpPath.contains("warehouses"))) {
			return true;
		}
		
		// May run a query on first use; a failed lookup gives null here, and the method then
		// returns false.
		VersionNumber serverVersion = getServerVersion();
		if (serverVersion != null) {
			// Server version 3.4 or later
			if (serverVersion.major > 3 || (serverVersion.major == 3 && serverVersion.minor >= 4)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Null or empty names give false; otherwise the name must match one of two fixed provider
	 * names through ConfigUtil.equalsText.
	 */
	public static boolean isDatabricks(String dataProviderName) {
		return !ConfigUtil.isNullOrEmpty(dataProviderName)
				&& (ConfigUtil.equalsText(dataProviderName, "databricks") || ConfigUtil.equalsText(dataProviderName, "cdata.jdbc.databricks.DatabricksDriver"));
	}
	
	/**
	 * Builds a new list on each call, in a fixed order. Two entries share the type name BINARY,
	 * one for BINARY and one for VARBINARY, and STRING reports CHAR as its data type with VARCHAR
	 * as its provider type.
	 */
	@Override
	protected Vector getTypeInfo() throws SQLException {
		Vector result = new Vector();

		TypeInfo varchar = new TypeInfo();
		varchar.typeName = "VARCHAR";
		varchar.dataType = java.sql.Types.VARCHAR;
		varchar.precision = Integer.MAX_VALUE;
		varchar.createFormat = "VARCHAR";
		varchar.createParams = "length";
		varchar.localTypeName = "VARCHAR";
		varchar.fixedLength = false;
		varchar.nullable = true;
		varchar.maxPrecision = null;
		varchar.maxScale = null;
		result.add(varchar);		
		
		TypeInfo string = new TypeInfo();
		string.typeName = "STRING";
		string.providerDataType = java.sql.Types.VARCHAR;
		string.dataType = java.sql.Types.CHAR;
		string.precision = Integer.MAX_VALUE;
		string.createFormat = "CHAR";
		string.createParams = "length";
		string.localTypeName = "CHAR";
		string.fixedLength = false;
		string.nullable = true;
		string.maxPrecision = null;
		string.maxScale = null;
		result.add(string);		

		TypeInfo bit = new TypeInfo();
		bit.typeName = "BIT";
		bit.dataType = java.sql.Types.BOOLEAN;
		bit.precision = 1;
		bit.createFormat = "BIT";
		bit.createParams = null;
		bit.localTypeName = "BIT";
		bit.fixedLength = true;
		bit.nullable = true;
		bit.maxPrecision = null;
		bit.maxScale = null;
		result.add(bit);

		TypeInfo binary = new TypeInfo();
		binary.typeName = "BINARY";
		binary.dataType = java.sql.Types.BINARY;
		binary.precision = Integer.MAX_VALUE;
		binary.createFormat = "BINARY";
		binary.createParams = null;
		binary.localTypeName = "BINARY";
		binary.fixedLength = true;
		binary.nullable = true;
		binary.maxPrecision = null;
		binary.maxScale = null;
		result.add(binary);

		binary = new TypeInfo();
		binary.typeName = "BINARY";
		binary.dataType = java.sql.Types.VARBINARY;
		binary.precision = Integer.MAX_VALUE;
		binary.createFormat = "BINARY";
		binary.createParams = null;
		binary.localTypeName = "VARBINARY";
		binary.fixedLength = true;
		binary.nullable = true;
		binary.maxPrecision = null;
		binary.maxScale = null;
		result.add(binary);
		
		TypeInfo bigint = new TypeInfo();
		bigint.typeName = "BIGINT";
		bigint.dataType = java.sql.Types.BIGINT;
		bigint.precision = 19;
		bigint.createFormat = "BIGINT";
		bigint.createParams = null;
		bigint.localTypeName = "BIGINT";
		bigint.fixedLength = true;
		bigint.nullable = true;
		bigint.maxPrecision = null;
		bigint.maxScale = null;
		result.add(bigint);

		TypeInfo integer = new TypeInfo();
		integer.typeName = "INTEGER";
		integer.dataType = java.sql.Types.INTEGER;
		integer.precision = 10;
		integer.createFormat = "INTEGER";
		integer.createParams = null;
		integer.localTypeName = "INTEGER";
		integer.fixedLength = true;
		integer.nullable = true;
		integer.maxPrecision = null;
		integer.maxScale = null;
		result.add(integer);

		TypeInfo smallint = new TypeInfo();
		smallint.typeName = "SMALLINT";
		smallint.dataType = java.sql.Types.SMALLINT;
		smallint.precision = 5;
		smallint.createFormat = "SMALLINT";
		smallint.createParams = null;
		smallint.localTypeName = "SMALLINT";
		smallint.fixedLength = true;
		smallint.nullable = true;
		smallint.maxPrecision = null;
		smallint.maxScale = null;
		result.add(smallint);

		TypeInfo floatType = new TypeInfo();
		floatType.typeName = "FLOAT";
		floatType.dataType = java.sql.Types.FLOAT;
		floatType.precision = 24;
		floatType.createFormat = "FLOAT";
		floatType.createParams = null;
		floatType.localTypeName = "FLOAT";
		floatType.fixedLength = true;
		floatType.nullable = true;
		floatType.maxPrecision = null;
		floatType.maxScale = null;
		result.add(floatType);

		TypeInfo doubleType = new TypeInfo();
		doubleType.typeName = "DOUBLE";
		doubleType.dataType = java.sql.Types.DOUBLE;
		doubleType.precision = 53;
		doubleType.createFormat = "DOUBLE";
		doubleType.createParams = null;
		doubleType.localTypeName = "DOUBLE";
		doubleType.fixedLength = true;
		doubleType.nullable = true;
		doubleType.maxPrecision = null;
		doubleType.maxScale = null;
		result.add(doubleType);

		TypeInfo decimal = new TypeInfo();
		decimal.typeName = "DECIMAL";
		decimal.dataType = java.sql.Types.DECIMAL;
		decimal.precision = 38;
		// The create format takes precision and scale as placeholders {0} and {1}, defaulting to
		// 38 and 0.
		decimal.createFormat = "DECIMAL({0},{1})";
		decimal.createParams = "precision, scale";
		decimal.localTypeName = "DECIMAL";
		decimal.fixedLength = true;
		decimal.nullable = false;
		decimal.maxPrecision = "38";
		decimal.maxScale = "0";
		decimal.defaultPrecision = "38";
		decimal.defaultScale = "0";
		result.add(decimal);

		TypeInfo date = new TypeInfo();
		date.typeName = "DATE";
		date.dataType = java.sql.Types.DATE;
		date.precision = 3;
		date.createFormat = "DATE";
		date.createParams = null;
		date.localTypeName = "DATE";
		date.fixedLength = true;
		date.nullable = true;
		date.maxPrecision = null;
		date.maxScale = null;
		result.add(date);

		TypeInfo time = new TypeInfo();
		time.typeName = "TIME";
		time.dataType = java.sql.Types.TIME;
		time.precision = 5;
		time.createFormat = "TIME";
		time.createParams = null;
		time.localTypeName = "TIME";
		time.fixedLength = true;
		time.nullable = true;
		time.maxPrecision = null;
		time.maxScale = null;
		result.add(time);
		
		// The plain TIMESTAMP name is registered with local name TIMESTAMP_TZ and provider type
		// TIMESTAMP; its data type is a code outside java.sql.Types.
		TypeInfo timestampTz = new TypeInfo();
		timestampTz.typeName = "TIMESTAMP";
		timestampTz.dataType = 132184;
		timestampTz.providerDataType = java.sql.Types.TIMESTAMP;
		timestampTz.precision = 8;
		timestampTz.createFormat = "TIMESTAMP";
		timestampTz.createParams = null;
		timestampTz.localTypeName = "TIMESTAMP_TZ";
		timestampTz.fixedLength = true;
		timestampTz.nullable = true;
		timestampTz.maxPrecision = null;
		timestampTz.maxScale = null;
		result.add(timestampTz);
		
		// The NTZ entry depends on the flag set in initialize, so a call made before initialize
		// has run leaves it out.
		if (supportsTimestampNtz) {
			TypeInfo timestamp = new TypeInfo();
			timestamp.typeName = "TIMESTAMP_NTZ";
			timestamp.dataType = java.sql.Types.TIMESTAMP;
			timestamp.providerDataType = java.sql.Types.TIMESTAMP;
			timestamp.precision = 8;
			timestamp.createFormat = "TIMESTAMP_NTZ";
			timestamp.createParams = null;
			timestamp.localTypeName = "TIMESTAMP";
			timestamp.fixedLength = true;
			timestamp.nullable = true;
			timestamp.maxPrecision = null;
			timestamp.maxScale = null;
			result.add(timestamp);
		}
		
		TypeInfo uuid = new TypeInfo();
		uuid.typeName = "UUID";
		uuid.dataType = 66647;
		uuid.precision = 16;
		uuid.createFormat = "UUID";
		uuid.createParams = null;
		uuid.localTypeName = "UUID";
		uuid.fixedLength = false;
		uuid.nullable = false;
		uuid.maxPrecision = null;
		uuid.maxScale = null;
		result.add(uuid);		
		return result;
	}
	
	@Override
	public AlterResult adjustAlterColumn(ResultCursor column, Table table, CursorSettings inputSettings) throws Exception {
		// Flag changes are made on the copy; the mode check further down reads inputSettings
		// itself.
		CursorSettings settings = inputSettings.copy();
		// When capability 1 is supported, bits 32 and 16 are cleared if set, and each clearing is
		// logged at level 2 as a disabled data type or size alteration.
		if (settings.supports(1))
		{
			boolean alterDataTypeEnabled = settings.hasFlag(32);
			if (alterDataTypeEnabled)
			{
				settings.flags &= ~32;
				logWithCode(2, MessageCode.ALTER_COLUMN.format(getProviderName()),
						"The column data type alteration is disabled.", new Object[0]);
			}
			
			boolean alterSizeEnabled = settings.hasFlag(16);
			if (alterSizeEnabled)
			{
				settings.flags &= ~16;
				logWithCode(2, MessageCode.ALTER_COLUMN.format(getProviderName()),
						"The column size alteration is disabled.", new Object[0]);
			}
		}

		// Mode 1 is used when target columns are given and no mode is set
		if (inputSettings.mode == 0 && inputSettings.targetColumns != null && inputSettings.targetColumns.length > 0) {
			// For example, mode 0 with targetColumns {"a"} becomes mode 1, while a null or empty
			// targetColumns leaves the mode at 0.
			settings.mode = 1;
		}
		
		return super.adjustAlterColumn(column, table, settings);
	}		

	@Override
	public VersionNumber getServerVersion() throws Exception {
		// Only a non-null result is kept, so after a failed lookup the query runs again on the
		// next call.
		if (cachedVersion == null) {
			cachedVersion = queryServerVersion();
		}
		return cachedVersion;
	}
	
	/**
	 * Reads the first column of the first row and keeps the text before the first space. It splits
	 * that on '.' and takes major and minor from the first two items, so "3.4.1 x" gives 3.4. Any
	 * exception while running, fetching or parsing is logged at level 2 and leaves the result
	 * null.
	 */
	private VersionNumber queryServerVersion() throws DataSourceException {		
		Cursor request = null;
		ResultCursor cursor = null;				
		VersionNumber databricksVersion = null;
		try {			
			request = execute(new RequestHandle(Query.parse("SELECT VERSION();"), 1));
			cursor = fetch(request, null, 0);
			
			if (cursor.next()) {
				String serverVersion = (String) cursor.getValue(0);
				log(5, "Current server version: {0}", new Object[] { serverVersion });
				String[] items =  ConfigUtil.split(serverVersion.trim().split(" ")[0], '.');				
				databricksVersion = new VersionNumber(ConfigUtil.parseInt(items[0]), ConfigUtil.parseInt(items[1]));				
			}
		} 
		catch (Exception e)
		{
			log(2, "Getting Databricks version is failed. error: {0}", new Object[] { ConfigUtil.getMessage(e) });
		} finally
		{
			// Closes the cursor before the request, and ignores close errors so that they cannot
			// replace the value returned.
			if (cursor != null)
			{
				try
				{
					cursor.close();
				} catch (Exception ignored) {}
			}
			if (request != null)
			{
				try
				{
					request.close();
				} catch (Exception ignored) {}
			}
		}		
		return databricksVersion;
	}						
}
