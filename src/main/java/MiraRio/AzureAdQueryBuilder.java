/*
 * Resolves the request for one directory table read. `execute` derives the endpoint `entityHref`,
 * the `keyColumn`, paging and select flags, and request attributes such as extra headers from the
 * table name, the WHERE filter values and the connection properties, and then hands off to
 * `super.executeQuery`. `applyUserPath` is the shared step for tables read beneath a single user.
 * `getColumnMappings` pairs service field names with column names and reads `useUserIdColumn`,
 * which `execute` sets. Some service error messages are ignored, so the call ends without
 * throwing, while others are rethrown wrapped.
 */
package MiraRio;

import java.util.Hashtable;

public class AzureAdQueryBuilder extends BaseQueryExecutor implements Command {
	
	protected Query query = null;
	protected DatabaseSession context = null;
	protected String tableName = null;
	
	// Options resolved for the current table
	protected ConnectionOptions requestConfig = null;
	
	protected boolean useUserIdColumn = false;

	@Override
	public void execute(DatabaseSession context) throws DataSourceException {
		super.prepare(context);

		this.odataVersion = "4.0";
		// The pattern carries seven fractional-second digits.
		this.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.fffffffZ");
		
		this.query = (Query)context.getObject("query");

		AzureAdProvider.applyDefaultProperties(this.attributes, this.connection);

		this.expander = new NavigationFilter();

		// Table settings come from the catalog, schema and name of the selected table's metadata.
		// The table options below use the connection's catalog and schema with the statement's
		// table name instead.
		this.expander.setTableSettings(SettingsParser.getTableSettings((JdbcConnection)this.connection, this.query.getSelect().getMetadata().getCatalog(), this.query.getSelect().getMetadata().getSchema(), this.query.getSelect().getMetadata().getName()));
		boolean useEntra = ConfigUtil.equalsIgnoreCase(this.connection.getProperty("authscheme"), "AzureAD");
        boolean usecurrentuser = ConfigUtil.equalsIgnoreCase(this.connection.getProperty("DefaultUser"), "CurrentUser");

		this.tableName = this.query.getStatement().getTableName();
		
		this.requestConfig = SettingsParser.getTableOptions(this.connection, this.connection.getCatalog(), this.connection.getSchema(), tableName, true, false);
		
		// An unset `other:includeselect` counts as true. Selecting `*`, or setting it to false,
		// turns off column selection, although the users tables turn it back on further down.
		boolean includeSelect = ConfigUtil.parseBoolean(this.requestConfig.getProperty("other:includeselect"), true);
				
		if (this.query.getStatement().getSelectList().contains("*") || !includeSelect) {
			selectColumns = false;
		}

		this.attributes.set("tablename", this.tableName);
		if(ConfigUtil.equalsIgnoreCase(this.tableName, "users") || ConfigUtil.equalsIgnoreCase(this.tableName, "groups") || ConfigUtil.equalsIgnoreCase(this.tableName, "UsersAdvancedFields")) {
			// These three tables request 999 rows per page and leave paging to the server.
			pageSize = 999;
			clientPaging = false;
		}

		if (ConfigUtil.indexOf(AzureAdProvider.lowercaseTableNames, tableName) > -1) {
			strictCase = false;
		}
		
		// If the query selects only the count column
		if(this.query.getSelect().getColumns().size() == 1 && ConfigUtil.equalsIgnoreCase(this.query.getSelect().getColumns().get(0).getName(), "count")) {
			// A query whose only column is `count` asks for a single row.
			this.attributes.set("top", "1");
		}
		
		// If the filter needs it, send the eventual consistency header
		if (!ConfigUtil.isNullOrEmpty(this.expander.getAdvancedFilter(this.query.getSelect()))) {
			((NavigationFilter)this.expander).setInlineNavigation(true);

			// A non-empty advanced filter turns on inline navigation and adds the
			// `ConsistencyLevel: eventual` header. The two attributes hold one header name and its
			// value.
			this.attributes.set("header:name", "ConsistencyLevel");
			this.attributes.set("header:value", "eventual");
		} 
		
		// `subPath` collects the parent-entity path that is later appended to
		// `AzureAdProvider.baseUrl`.
		String subPath = "";
		
		String deviceId = SettingsParser.getFilterValue(this.query.getSelect().getWhere(), "DeviceId");
		String roleId = SettingsParser.getFilterValue(this.query.getSelect().getWhere(), "RoleId");
		String unitId = SettingsParser.getFilterValue(this.query.getSelect().getWhere(), "UnitId");
		String userId = SettingsParser.getFilterValue(this.query.getSelect().getWhere(), "UserId");
		

		String groupId = SettingsParser.getFilterValue(this.query.getSelect().getWhere(), "GroupId");
		String riskyUserId = SettingsParser.getFilterValue(this.query.getSelect().getWhere(), "RiskyUserId");
		
		// GroupId and UserId set on the connection take precedence
		if (!ConfigUtil.isNullOrEmpty(this.connection.getProperty("GroupId"))) {
			groupId = this.connection.getProperty("GroupId");
		}
		
		if (!ConfigUtil.isNullOrEmpty(this.connection.getProperty("UserId"))) {
			userId = this.connection.getProperty("UserId");
		}
		
		// For related-entity tables, build the entityhref from the parent id
		if (ConfigUtil.equalsIgnoreCase(this.tableName, "deviceregisteredowners") || ConfigUtil.equalsIgnoreCase(this.tableName, "deviceregisteredusers") ||
			ConfigUtil.equalsIgnoreCase(this.tableName, "directoryrolemembers") ||
			ConfigUtil.equalsIgnoreCase(this.tableName, "administrativeunitmembers") ||
        	ConfigUtil.equalsIgnoreCase(this.tableName, "usermanagers") ||
			ConfigUtil.equalsIgnoreCase(this.tableName, "riskyuserhistory") ||
			ConfigUtil.contains(AzureAdProvider.userSubTables, this.tableName, true) ||
        	ConfigUtil.contains(AzureAdProvider.authMethodTables, this.tableName, true)) {
			// The parent ids are checked in a fixed order, and the first non-empty one wins:
			// DeviceId, RiskyUserId, RoleId, UnitId, then UserId. For example,
			// `deviceregisteredowners` with DeviceId `d1` gives `baseUrl +
			// "devices('d1')/registeredOwners"`. Only the device branch sets `keyColumn` to
			// `entityhref` here.
			if (!ConfigUtil.isNullOrEmpty(deviceId)) {
				keyColumn = "entityhref";
				
				subPath = subPath + "devices('" + ConfigUtil.urlEncode(deviceId) + "')";
				
				if (ConfigUtil.equalsIgnoreCase(this.tableName, "deviceregisteredowners")) {
					entityHref = AzureAdProvider.baseUrl + subPath + "/registeredOwners";
				} else if (ConfigUtil.equalsIgnoreCase(this.tableName, "deviceregisteredusers")) {
					entityHref = AzureAdProvider.baseUrl + subPath + "/registeredUsers";
				}
			} else if (!ConfigUtil.isNullOrEmpty(riskyUserId)) {
				subPath = subPath + "identityProtection/riskyUsers/" + ConfigUtil.urlEncode(riskyUserId);
				entityHref = AzureAdProvider.baseUrl +  subPath + "/history";
            } else if (!ConfigUtil.isNullOrEmpty(roleId)) {
				subPath = subPath + "directoryRoles('" + ConfigUtil.urlEncode(roleId) + "')";
				entityHref = AzureAdProvider.baseUrl +  subPath + "/members";
			} else if (!ConfigUtil.isNullOrEmpty(unitId)) {
				subPath = subPath + "directory/administrativeUnits('" + ConfigUtil.urlEncode(unitId) + "')";
				entityHref = AzureAdProvider.baseUrl +  subPath + "/members";
			} else if (!ConfigUtil.isNullOrEmpty(userId)) {
				// When the auth scheme is `AzureAD` and DefaultUser is `CurrentUser`, any UserId
				// value resolves to the `me` path rather than `users/<id>`.
				if (usecurrentuser && useEntra) {
					subPath = subPath + "me";
				} else {
					subPath = subPath + "users/" + ConfigUtil.urlEncode(userId);
				}
				this.applyUserPath(subPath);
			} else if (usecurrentuser && useEntra && (ConfigUtil.contains(AzureAdProvider.userSubTables, this.tableName, true) || ConfigUtil.contains(AzureAdProvider.authMethodTables, this.tableName, true))) {
                this.applyUserPath("me");
            }
		} 
				
		// This group branch is checked separately from the chain above and only needs a GroupId.
		// It sets an endpoint only for `groupapplicationroleassignments` and `groupmembers`.
		if (ConfigUtil.contains(AzureAdProvider.groupSubTables, this.tableName, true) && !ConfigUtil.isNullOrEmpty(groupId)) {
			subPath = subPath + "groups/" + ConfigUtil.urlEncode(groupId);
			
			if (ConfigUtil.equalsIgnoreCase(this.tableName, "groupapplicationroleassignments")) {
				entityHref = AzureAdProvider.baseUrl + subPath + "/appRoleAssignments";
				keyColumn = "entityhref";

				this.attributes.set("header:name", "ConsistencyLevel");
				this.attributes.set("header:value", "eventual");
			} else if (ConfigUtil.equalsIgnoreCase(this.tableName, "groupmembers")) {
				entityHref = AzureAdProvider.baseUrl + subPath + "/members";
			}
		} 
		
		// Device local credentials filtered by id
		if (ConfigUtil.equalsIgnoreCase(this.tableName, "devicelocalcredentials") && !ConfigUtil.isNullOrEmpty(SettingsParser.getFilterValue(this.query.getSelect().getWhere(), "id"))) {
			// If we get an id passed in, then use the id to retrieve the credentials
			String id = SettingsParser.getFilterValue(this.query.getSelect().getWhere(), "id");
			// Given an `id` filter, device local credentials are read from
			// `TableHref/<id>?$select=credentials`, with column selection and updates turned off
			// and the `/json` custom path.
			String tableHref = this.requestConfig.getProperty("other:TableHref");
			
			entityHref = tableHref + "/" + ConfigUtil.urlEncode(id) + "?$select=credentials";
			selectColumns = false;
			allowUpdates = false;

			this.attributes.set("setcustompaths", "/json");
		} 
		
		// User managers filtered by manager id are read from the manager's /directReports endpoint
		if (ConfigUtil.equalsIgnoreCase(this.tableName, "usermanagers") && !ConfigUtil.isNullOrEmpty(SettingsParser.getFilterValue(this.query.getSelect().getWhere(), "managerid"))) {
			// A `managerid` filter reads that user's `/directReports`. This runs after
			// `applyUserPath`, so it replaces any `usermanagers` endpoint set there.
			// `useUserIdColumn` then makes `getColumnMappings` map `id` to `userid`.
			String managerid = SettingsParser.getFilterValue(this.query.getSelect().getWhere(), "managerid");
			
			entityHref = AzureAdProvider.baseUrl + "users/" + ConfigUtil.urlEncode(managerid) + "/directReports";
			keyColumn = "entityhref";
			allowUpdates = false;
			this.useUserIdColumn = true;
		} 
	
		if (ConfigUtil.equalsIgnoreCase(this.tableName, "users") || ConfigUtil.equalsIgnoreCase(this.tableName, "UsersAdvancedFields")) {
			// The users tables force column selection back on and expand every navigation
			// property, whatever was decided above.
			selectColumns = true;
			this.expander.setExpandMode("ExpandAll");
			keyColumn = "entityhref";
			expandNavigation = false;
		}		
		// The final `entityHref` is kept as the default, and the expander is disabled before the
		// query runs.
		defaultEntityHref = entityHref;
		this.expander.setEnabled(false);
		try {
			super.executeQuery(context);
		} catch (Exception ex) {
			String exMsg = ConfigUtil.getMessage(ex);

			// Resource-not-found, access, filter-clause and missing-credential messages are
			// ignored for every table. Authorization failures are ignored only for
			// authentication-method tables and `mfastatuses`.
			if (exMsg.contains("Request_ResourceNotFound")) {
				//Do nothing
			} else if (exMsg.contains("Caller does not have access")) {
				//Do nothing
			} else if (exMsg.contains("invalid query filter clause specified")) {
				//Do nothing
			} else if (exMsg.contains("Unable to find a platform credentials on the user")) {
				//Do nothing
			} else if (exMsg.contains("Request Authorization failed") && (ConfigUtil.contains(AzureAdProvider.authMethodTables, this.tableName, true) || ConfigUtil.equalsIgnoreCase(this.tableName, "mfastatuses"))) {
				// Do nothing for authentication method and MFA status tables
			} else if (exMsg.contains("The user does not have permissions to access this resource.")) {
				// Wrap the message as an error detail
				throw ExceptionWrapper.fromDetail(new ServiceException(exMsg), ex);				
			} else if (exMsg.contains("The format of the specified identifier is invalid")) {
				// The permission and identifier messages are rethrown with the message as a
				// `ServiceException` detail. Anything unmatched falls through to the generic wrap.
				throw ExceptionWrapper.fromDetail(new ServiceException(exMsg), ex);
			} else if (exMsg.contains("Invalid object identifier")) {
				throw ExceptionWrapper.fromDetail(new ServiceException(exMsg), ex);
			} else {				
				throw ExceptionWrapper.wrap(ex);
			}
		}
	}
	
	/**
	 * Points `entityHref` at a relation of the user addressed by `subPath`, which is either `me`
	 * or `users/<id>`. The relation is chosen by table name, and tables that match no branch leave
	 * the fields unchanged.
	 */
	private void applyUserPath(String subPath) throws DataSourceException {
		// If we're after user relations, then build the entityhref pointing to the user alias
        if (ConfigUtil.equalsIgnoreCase(this.tableName, "userapplicationroleassignments")) {
            entityHref = AzureAdProvider.baseUrl + subPath + "/appRoleAssignments";
            keyColumn = "entityhref";

            this.attributes.set("header:name", "ConsistencyLevel");
            this.attributes.set("header:value", "eventual");
        } else if(ConfigUtil.equalsIgnoreCase(this.tableName, "usermanagers")) {
            entityHref = AzureAdProvider.baseUrl + subPath + "/manager";
            keyColumn = "id";
        } else if(ConfigUtil.equalsIgnoreCase(this.tableName, "usermemberships")) {
			entityHref = AzureAdProvider.baseUrl + subPath + "/memberOf";
             keyColumn = "id"; 
			this.attributes.set("setcustompaths#", "/json/value/");
        } else if (ConfigUtil.contains(AzureAdProvider.authMethodTables, this.tableName, true)) {
            // Take the authentication subpath from the configured table href
            String[] bits = ConfigUtil.split(ConfigUtil.defaultIfEmpty(this.requestConfig.getProperty("other:TableHref"), ""), "/authentication/");
            // The authentication sub-path is whatever follows `/authentication/` in `TableHref`.
            // For example, `x/authentication/abc` gives `authentication/abc`. If there is no such
            // part, or the split does not give exactly two pieces, the default
            // `authentication/methods` is used.
            String extraPath = "authentication/methods";
			if (bits.length == 2 && !ConfigUtil.isNullOrEmpty(bits[1])) {
                extraPath = "authentication/" + bits[1];
            }
			
			entityHref = AzureAdProvider.baseUrl + subPath + "/" + extraPath;
            keyColumn = "id"; 
			this.attributes.set("setcustompaths#", "/json/value/");
        } else if(ConfigUtil.equalsIgnoreCase(this.tableName, "mfastatuses")) {
            // `mfastatuses` reads from the beta endpoint, formed by replacing `v1.0` in the base
            // URL.
            entityHref = ConfigUtil.replaceAll(AzureAdProvider.baseUrl, "v1.0", "beta") + subPath + "/authentication/requirements";
            keyColumn = "id";
        }
	}
	
	/**
	 * Sends the navigation properties collected by the `NavigationFilter` as the `expand`
	 * attribute.
	 */
	@Override
	public void applyExpand() throws DataSourceException {
		// Add the expansion nodes
		this.attributes.set("expand", ((NavigationFilter) expander).getNavigationProperties());
	}

	/**
	 * Keys are service field names, lowercased and with `.` and `/` turned into `_`. Values are
	 * lowercased column names. For example, internal name `address.city` with column `AddressCity`
	 * gives `address_city` → `addresscity`, while `manager/id` with column `Manager_Id` is skipped
	 * because it already matches.
	 */
	@Override 
	public Hashtable<String, String> getColumnMappings(Column[] columnList, boolean includeColumnNames, boolean checkFilters) throws DataSourceException {
		ColumnFilter filter = new ColumnFilter(columnList);

		Hashtable<String, String> mappings = new Hashtable<String, String>();

		// Add the etag mappings
		if (this.useEtags) {
			// All three etag spellings map onto the single `etag` column.
			mappings.put("_@etag", "etag");

			mappings.put("entry:entry_etag", "etag");

			mappings.put("odata.etag", "etag");
		}		
		
		for (Column column : columnList) {
			String originalName = column.getProperty("other:internalcolumnname");

			// Columns with no internal name, a name starting with the checked prefix, or the
			// navigation flag get no mapping of their own. The direct-reports case adds its single
			// `id` → `userid` pair here.
			if(ConfigUtil.isNullOrEmpty(originalName) || originalName.indexOf("CData.") == 0 || ConfigUtil.parseBoolean(column.getProperty("other:isnavigation"), false)) {
				// Direct reports map id to userid
				if (this.useUserIdColumn) {
					mappings.put("id", "userid"); 
				}
				continue;
			}

			originalName = originalName.replace(".", "_");
			originalName = originalName.replace("/", "_");
			
			if (ConfigUtil.equalsIgnoreCase(originalName, column.getName())) {
				continue;
			}

			originalName = originalName.toLowerCase();
			
			// When names are excluded and etags are in use, internal names `etag` or `etag`
			// followed by an integer (for example `etag2`) are left out.
			if (!includeColumnNames && useEtags && originalName.indexOf("etag") == 0 && (originalName.length() == 4 || ConfigUtil.isInteger(originalName.substring(4)))) {
				continue;
			}
			
			if (includeColumnNames && !checkFilters && filter.isFiltered(originalName)) {
				continue;
			}
			
			// In direct-reports mode, the `id` → `userid` pair added above is the only mapping
			// from columns with an internal name.
			if (useUserIdColumn) {
				continue;
			}

			mappings.put(originalName.toLowerCase(), column.getName().toLowerCase());
		}
		
		return mappings;
	}
}
