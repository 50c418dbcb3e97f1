/*
 * Fetches one Microsoft Graph user by UserId and runs the request through the session with this
 * object as binding. execute fills the shared row with defaults, validates the UserId,
 * IncludeFields and ExcludeFields properties, and builds a $select list from the Users table's
 * column metadata. While it builds that list it records which columns were chosen and which are
 * collections. retainColumns later uses the chosen list to prune the schema's column cache.
 */
package MiraRio;

import java.util.ArrayList;
import java.util.HashMap;

public class UserQuery extends BaseQueryFunction implements ConnectorBinding, Command {
    String collectionColumns = "";
    ArrayList<String> selectedColumns = new ArrayList<String>();
    String includeFields;
    String excludeFields;

    public void execute(DatabaseSession session) throws DataSourceException {
		// initialize must run first, since the row used below comes from it.
		initialize(session);
		
		Connection2 connection = (Connection2)session.getObject("connection");
		Connection2.applyConnectionSettings(session, row, connection);
		applyDefaults(row, connection);
		String environmentName = ConfigUtil.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
		String baseUrl = AzureEnvironments.getGraphBaseUrl(environmentName) + "v1.0/users/";
		
		String userId = session.getProperty("UserId");
		includeFields = session.getProperty("IncludeFields");
        excludeFields = session.getProperty("ExcludeFields");

		// UserId is mandatory, and IncludeFields and ExcludeFields are mutually exclusive.
		if (ConfigUtil.isBlank(userId))
			throw ErrorFactory.create("Columns {0} are required", "UserId");
		if (!ConfigUtil.isBlank(includeFields) && !ConfigUtil.isBlank(excludeFields))
			throw ErrorFactory.create("Only one of IncludeFields and ExcludeFields can be specified.");
		
		// buildSelectClause also fills collectionColumns and selectedColumns, so it must run
		// before the "collections" entry is written below. An empty selection yields a bare
		// "$select=".
		String url = baseUrl + ConfigUtil.urlEncode(userId) + "?$select=" + buildSelectClause(session);
		row.set("url", url);
		row.set("urlType", "id");
		row.set("httpmethod", "GET");
		row.set("directurl", url);
		row.set("odataversion", "4.0");
		row.set("collections", collectionColumns);
		
		try {
			// Only "User not found" and missing-permission errors propagate. Any other
			// DataSourceException is swallowed and execute returns normally.
			session.executeWithMode(new UserRequestCommand(), row, this);
		}
		catch (DataSourceException exe) {
			if (ConfigUtil.getMessage(exe).contains("User not found"))
				throw exe;
			else if (ConfigUtil.getMessage(exe).contains("Calling principal does not have required MSGraph permissions"))
				throw exe;
			else {
				// Other errors are ignored
			}
		}
	}	

	
	private String buildSelectClause(DatabaseSession session) throws DataSourceException {
		String selectClause = "";
		ResponseRow[] columns = session.queryAll(CommandFactory.createColumnLister(), this.row);
		
		for (ResponseRow column : columns) {
			// Skips userid, deviceEnrollmentLimit and columns from tables other than Users.
			if (!ConfigUtil.equalsIgnoreCase(column.get("columnname"), "userid") 
					&& !ConfigUtil.equalsIgnoreCase(column.get("columnname"), "deviceEnrollmentLimit")
					&& ConfigUtil.equalsIgnoreCase(column.get("tablename"), "Users")) {

				// Collection columns are recorded before the include/exclude filter, so
				// filtered-out columns still appear in the collections list.
				if (ConfigUtil.parseBoolean(column.get("other:iscollection"), false)) 
                    collectionColumns += column.get("columnname") + ",";

				String name = column.get("columnname");
				// Flattened complex columns select their parent once. For example, address_city
				// and address_zip add "address" a single time, while both full names go into
				// selectedColumns. Names starting with mailboxSettings are left out of both lists.
				if (name.indexOf("_") > -1) {
					// Return complex types as one column
					if(!name.startsWith("mailboxSettings")) {
                        String columnName = name.substring(0, name.indexOf("_"));
                        if (isColumnIncluded(column, columnName)) {
                            if (!ConfigUtil.contains(ConfigUtil.split(selectClause, ","), ConfigUtil.urlEncode(columnName)))
                                selectClause += ConfigUtil.urlEncode(columnName) + ",";
                            selectedColumns.add(column.get("columnname"));
                        }
                    }
				}
				else {
					if (isColumnIncluded(column, name)) {
						selectClause += ConfigUtil.urlEncode(name) + ",";
						selectedColumns.add(name);
					}
				}
			}
		}
		// Removes the trailing comma left by the append loop from both lists.
		if (selectClause.endsWith(","))
            selectClause = ConfigUtil.trimSuffix(selectClause, ',');
		if (this.collectionColumns.endsWith(","))
            this.collectionColumns = ConfigUtil.trimSuffix(this.collectionColumns, ',');
		
		return selectClause;
	}

	
	/**
	 * Fills only blank row entries, so values already set by connection settings win. It then
	 * removes user and password and sets the retry-header settings unconditionally.
	 */
	private static void applyDefaults(ResponseRow row, Connection2 connection) throws DataSourceException {		
		String environment = ConfigUtil.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
		String baseUrl = AzureEnvironments.getGraphBaseUrl(environment);
		String resourceUrl = baseUrl + "v1.0/";

		if (ConfigUtil.isBlank(row.get("url")))
			row.set("url", resourceUrl);
		if (ConfigUtil.isBlank(row.get("odataversion")))
			row.set("odataversion", "4.0");
		if (ConfigUtil.isBlank(row.get("version")))
			row.set("version", "2.0");
		if (ConfigUtil.isBlank(row.get("OAuthAuthorizationUrl")))
			row.set("OAuthAuthorizationUrl", AzureEnvironments.getAuthorizationUrl(environment, "common", 1));
        if (ConfigUtil.isBlank(row.get("OAuthAccessTokenUrl")))
            row.set("OAuthAccessTokenUrl", AzureEnvironments.getAccessTokenUrl(environment, "common", 1));
		if (ConfigUtil.isBlank(row.get("format")))
			row.set("format", "JSON");

		row.remove("user");
		row.remove("password");
		row.set("retryHeaderTimeToWaitName", "Retry-After");
		row.set("retryHeaderTimeUnit", "second");
	}
	
	private boolean isColumnIncluded(ResponseRow column, String columnName) {
		boolean result = true;
		
		// IncludeFields takes precedence; with both blank every column is included. For flattened
		// columns the parent name is tested, not the full column name.
		if (!ConfigUtil.isBlank(this.includeFields)) {
			if (!ConfigUtil.containsText(this.includeFields, columnName, true))
				result = false;
		} 
		else if (!ConfigUtil.isBlank(this.excludeFields)) {
			if (ConfigUtil.containsText(this.excludeFields, columnName, true))
				result = false;
		}

		return result;
	}
	
	@Override
	public void preExecute(DatabaseSession session) throws DataSourceException {
	}

    @Override
    public String getDefaultValue() {
        return "";
    }

    @Override
    public void retainColumns(ResponseRow row) throws DataSourceException {
		// Drops cache entries for every row key not in selectedColumns, then commits the session.
		HashMap cache = session.getSchema().getColumnCache();
		
		for (String key : row.getKeys()) {
			if (!ConfigUtil.containsIgnoreCase(selectedColumns, key, true))
				cache.remove(key);
		}
		session.commit();
	}
}
