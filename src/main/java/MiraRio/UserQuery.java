package MiraRio;

import java.util.ArrayList;
import java.util.HashMap;

public class UserQuery extends BaseQueryFunction implements QueryStep, Command {
    String collectionColumns = "";
    ArrayList<String> selectedColumns = new ArrayList<String>();
    String includeFields;
    String excludeFields;

    public void fetchUsers(DatabaseSession session) throws DataSourceException {
		initialize(session);
		
		Connection2 connection = (Connection2)session.getObject("connection");
		ConnectionSettings.applyConnectionSettings(session, row, connection);
		applyDefaults(row, connection);
		String environmentName = ConfigUtil.valueOrDefault(connection.getSetting("AzureEnvironment"), "GLOBAL");
		String baseUrl = AzureEnvironments.getBaseUrl(environmentName) + "v1.0/users/";
		
		String oid = session.getString("UserId");
		includeFields = session.getString("IncludeFields");
        excludeFields = session.getString("ExcludeFields");

		if (ConfigUtil.isBlank(oid))
			throw ExceptionFactory.missingParameter("Columns {0} are required", "UserId");
		if (!ConfigUtil.isBlank(includeFields) && !ConfigUtil.isBlank(excludeFields))
			throw ExceptionFactory.invalidArgument("Only one of IncludeFields and ExcludeFields can be specified.");
		
		String url = baseUrl + ConfigUtil.urlEncode(oid) + "?$select=" + buildSelectClause(session);
		row.setValue("url", url);
		row.setValue("urlType", "id");
		row.setValue("httpmethod", "GET");
		row.setValue("directurl", url);
		row.setValue("odataversion", "4.0");
		row.setValue("collections", collectionColumns);
		
		try {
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
		ResponseRow[] columns = session.queryAll(CommandFactory.createUserQuery(), this.row);
		
		for (ResponseRow column : columns) {
			if (!ConfigUtil.equalsIgnoreCase(column.getValue("columnname"), "userid") 
					&& !ConfigUtil.equalsIgnoreCase(column.getValue("columnname"), "deviceEnrollmentLimit")
					&& ConfigUtil.equalsIgnoreCase(column.getValue("tablename"), "Users")) {

				if (!ConfigUtil.isBlank(includeFields) || !ConfigUtil.isBlank(this.excludeFields)) {
				}
				if (ConfigUtil.toBoolean(column.getValue("other:iscollection"), false)) 
                    collectionColumns += column.getValue("columnname") + ",";

				String name = column.getValue("columnname");
				if (name.indexOf("_") > -1) {
					// Return complex types as one column
					if(!name.startsWith("mailboxSettings")) {
                        String columnName = name.substring(0, name.indexOf("_"));
                        if (isColumnIncluded(column, columnName)) {
                            if (!selectClause.contains(columnName))
                                selectClause += ConfigUtil.urlEncode(columnName) + ",";
                            selectedColumns.add(column.getValue("columnname"));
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
		if (selectClause.endsWith(","))
            selectClause = ConfigUtil.trimSuffix(selectClause, ',');
		if (this.collectionColumns.endsWith(","))
            this.collectionColumns = ConfigUtil.trimSuffix(this.collectionColumns, ',');
		
		return selectClause;
	}

	
	private static void applyDefaults(ResponseRow row, Connection2 connection) throws DataSourceException {		
		String environment = ConfigUtil.valueOrDefault(connection.getSetting("AzureEnvironment"), "GLOBAL");
		String baseUrl = AzureEnvironments.getBaseUrl(environment);
		String resourceUrl = baseUrl + "v1.0/";

		if (ConfigUtil.isBlank(row.getValue("url")))
			row.setValue("url", resourceUrl);
		if (ConfigUtil.isBlank(row.getValue("odataversion")))
			row.setValue("odataversion", "4.0");
		if (ConfigUtil.isBlank(row.getValue("version")))
			row.setValue("version", "2.0");
		if (ConfigUtil.isBlank(row.getValue("OAuthAuthorizationUrl")))
			row.setValue("OAuthAuthorizationUrl", AzureEnvironments.getAuthorizeUrl(environment, "common", 1));
        if (ConfigUtil.isBlank(row.getValue("OAuthAccessTokenUrl")))
            row.setValue("OAuthAccessTokenUrl", AzureEnvironments.getTokenUrl(environment, "common", 1));
		if (ConfigUtil.isBlank(row.getValue("format")))
			row.setValue("format", "JSON");

		row.removeValue("user");
		row.removeValue("password");
		row.setValue("retryHeaderTimeToWaitName", "Retry-After");
		row.setValue("retryHeaderTimeUnit", "second");
	}
	
	private boolean isColumnIncluded(ResponseRow column, String columnName) {
		boolean result = true;
		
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
		HashMap cache = session.getSchema().getColumnCache();
		
		for (String key : row.getKeys()) {
			if (!ConfigUtil.containsIgnoreCase(selectedColumns, key, true))
				cache.remove(key);
		}
		session.commit();
	}
}
