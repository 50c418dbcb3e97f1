/*
 * Builds the table and column metadata for a directory data source and writes it row by row into a
 * DatabaseSession. It draws on four sources: extension-property definitions fetched when
 * ExtensionPropertiesAppId is set, bundled RSD files for link and per-user tables, the inherited
 * schema load, and a static map of per-column query options. loadSchema fixes the order:
 * initialize, optional extension columns, collecting the configured entities, the RSD tables,
 * clearing the inherited feature flags, finishLoad, then applyEntityColumns. The overrides
 * addColumnMetadata and processColumn rename configured entities, skip unknown or embedded types,
 * and stamp operator, order-by and read-only values. The entities list is consumed as configured
 * entities are added, and schema keeps the first MetadataSchema that gets through.
 */
package MiraRio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Per-load state lives in instance fields, while columnOptions is shared by every instance and is
 * filled once by the static block.
 */
public class AzureAdSchemaLoader extends BaseDataSource implements Command, MetadataProvider
{
	/**
	 * Set by the first addColumnMetadata call that gets past its skip checks; if no call does, it
	 * stays null and applyEntityColumns does nothing.
	 */
	private MetadataSchema schema = null;
	/**
	 * Holds the lowercased entity property of every configured entity, read-only ones included, so
	 * membership tests against entry.name.toLowerCase() ignore case; unlike entities, it is never
	 * pruned.
	 */
	private ArrayList<String> entityNames = new ArrayList<String>();
	/**
	 * Configured entities that are still pending; addColumnMetadata removes each one once its
	 * table has been written under the custom name.
	 */
	private List<ConnectionOptions> entities = new ArrayList<ConnectionOptions>();
	private static Object lock = new Object();
	/**
	 * Keys are "Table.column" with exact case, because Hashtable lookups are case-sensitive; a
	 * lookup for "users.mail" does not find the "Users.mail" entry.
	 */
	private static Hashtable<String, ColumnOptions> columnOptions = new Hashtable<String, ColumnOptions>();
	/**
	 * Stores the option names (the custom table names) of read-only entities, not their entity
	 * property; tables listed here skip ColumnDefaults and are marked read-only.
	 */
	private ArrayList<String> readOnlyEntityNames = new ArrayList<String>();

	/**
	 * Runs once when the class loads, before any instance exists, so every loader reads the
	 * complete option map.
	 */
	static
	{
		registerColumnOptions();
	}

	@Override
	public void loadSchema(DatabaseSession session) throws DataSourceException
	{
		// Must run first, because every later step reads settings and connectionProperties.
		super.initialize(session);
		AzureAdProvider.applyDefaultProperties(settings, connectionProperties);

		// Extension columns are fetched only when an app id is configured; a blank or missing
		// value skips that remote load entirely.
		if (!ConfigUtil.isBlank(connectionProperties.getProperty("ExtensionPropertiesAppId")))
		{
			loadTargetObjects();
		}

		try
		{
			// Each regular entity goes into both lists; its entity property is lowercased so later
			// contains checks match regardless of case.
			for (ConnectionOptions option : connectionProperties.getEntities(null, null, null))
			{
				entities.add(option);
				entityNames.add(option.getProperty("entity").toLowerCase());
			}

			// Read-only entities are handled the same way, and their option name is also recorded
			// so their tables are marked read-only.
			for (ConnectionOptions option : connectionProperties.getReadOnlyEntities(null,null, null))
			{
				readOnlyEntityNames.add(option.getName());
				entities.add(option);
				entityNames.add(option.getProperty("entity").toLowerCase());
			}
		}
		catch (Exception e)
		{
			// Any failure while reading the entity configuration aborts the whole load, wrapped by
			// ExceptionWrapper.
			throw ExceptionWrapper.wrap(e);
		}

		try
		{
			// Each RSD file loads inside its own try with an empty catch. A missing or unreadable
			// file leaves only that table without columns, and the remaining files still load.
			loadRsdColumns("DeviceRegisteredOwners", "DeviceRegisteredOwnersInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("DeviceRegisteredUsers", "DeviceRegisteredUsersInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("DirectoryRoleMembers", "DirectoryRoleMembersInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("GroupMembers", "GroupMembersInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("AdministrativeUnitMembers", "AdministrativeUnitMembersInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("UserApplicationRoleAssignments", "UserApplicationRoleAssignmentsInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("GroupApplicationRoleAssignments", "GroupApplicationRoleAssignmentsInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("UserManagers", "UserManagersInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("PhoneAuthenticationMethods", "PhoneAuthenticationMethodsInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("PasswordAuthenticationMethods", "PasswordAuthenticationMethodsInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("EmailAuthenticationMethods", "EmailAuthenticationMethodsInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("Fido2AuthenticationMethods", "Fido2AuthenticationMethodsInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("MicrosoftAuthenticatorAuthenticationMethods", "MicrosoftAuthenticatorAuthenticationMethodsInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("PlatformCredentialAuthenticationMethods", "PlatformCredentialAuthenticationMethodsInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("SoftwareOathAuthenticationMethods", "SoftwareOathAuthenticationMethodsInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("TemporaryAccessPassAuthenticationMethods", "TemporaryAccessPassAuthenticationMethodsInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("WindowsHelloForBusinessAuthenticationMethods", "WindowsHelloForBusinessAuthenticationMethodsInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("Users", "UsersInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			// This table's file lacks the Internal suffix that the other file names carry.
			loadRsdColumns("UsersAdvancedFields", "UsersAdvancedFields.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("UserMemberships", "UserMembershipsInternal.rsd");
		}
		catch (Exception e)
		{
		}

		try
		{
			loadRsdColumns("MFAStatuses", "MFAStatusesInternal.rsd");
		}
		catch (Exception e)
		{
		}
		
		try
		{
			// addColumnMetadata separately drops the riskyUser entry for RiskyUserHistory, so this
			// table's columns come from this file.
			loadRsdColumns("RiskyUserHistory", "RiskyUserHistoryInternal.rsd");
		}
		catch (Exception e)
		{
		}

		// These inherited switches are cleared after the RSD tables are written and before
		// finishLoad, so finishLoad runs with all six turned off.
		cacheEnabled = false;
		filterEnabled = false;
		orderEnabled = false;
		pagingEnabled = false;
		cacheSchema = false;
		useSchemaCache = false;

		super.finishLoad(session);
		// Has to follow finishLoad, because it reads schema, which only addColumnMetadata sets.
		// Configured entities not yet consumed get a second pass here.
		applyEntityColumns(session);
	}

	/**
	 * Each entry carries an operator list, sometimes a second true argument, and sometimes
	 * withOrderBy(true). writeColumnMetadata and processColumn read its operators, isTimeCheck and
	 * canOrder. A column with no entry is written with supportsorderby "false" and no
	 * supportedoperators.
	 */
	private static void registerColumnOptions()
	{
		ColumnOptions o;

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("AdministrativeUnits.displayName", o.withOrderBy(true));

		o = new ColumnOptions("=, IN");
		columnOptions.put("AdministrativeUnits.id", o.withOrderBy(true));

		o = new ColumnOptions(">=, <=", true);
		columnOptions.put("AdministrativeUnits.deletedDateTime", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Applications.appId", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Applications.disabledByMicrosoftStatus", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Applications.displayName", o.withOrderBy(true));

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Applications.identifierUris", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Applications.publisherDomain", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Applications.signInAudience", o);

		o = new ColumnOptions("=, >=, <=, IN", true);
		columnOptions.put("Applications.createdDateTime", o.withOrderBy(true));

		o = new ColumnOptions("=, IN");
		columnOptions.put("Applications.id", o.withOrderBy(true));

		o = new ColumnOptions("LIKE");
		columnOptions.put("Applications.tags", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Applications.uniqueName", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("DirectoryAudits.id", o);

		o = new ColumnOptions("=, >=, <=");
		columnOptions.put("DirectoryAudits.activityDateTime", o);

		o = new ColumnOptions("=");
		columnOptions.put("ProfileCardProperties.directoryPropertyName", o);

		o = new ColumnOptions("=");
		columnOptions.put("DirectoryRoles.displayName", o);

		o = new ColumnOptions("=");
		columnOptions.put("DirectoryRoles.roleTemplateId", o);

		o = new ColumnOptions("=");
		columnOptions.put("DirectoryRoles.id", o);

		o = new ColumnOptions("=");
		columnOptions.put("RoleDefinitions.id", o);

		o = new ColumnOptions("=");
		columnOptions.put("SignIns.id", o);

		// The only entry that allows the strict > and < operators.
		o = new ColumnOptions(">, >=, <, <=", true);
		columnOptions.put("SignIns.createdDateTime", o);

		o = new ColumnOptions("=");
		columnOptions.put("DeviceLocalCredentials.id", o);

		o = new ColumnOptions("=");
		columnOptions.put("SubscribedSKUs.id", o);

		o = new ColumnOptions("=");
		columnOptions.put("CompanySubscriptions.id", o);

		o = new ColumnOptions("=");
		columnOptions.put("RiskDetections.id", o);

		o = new ColumnOptions("=");
		columnOptions.put("RiskyUsers.id", o);

		o = new ColumnOptions("=");
		columnOptions.put("ServicePrincipalRiskDetections.id", o);

		o = new ColumnOptions("=");
		columnOptions.put("RiskyServicePrincipals.id", o);

		o = new ColumnOptions("=");
		// This key uses the same exact-case table name that loadSchema passes to loadRsdColumns
		// for RiskyUserHistory, which is what lets the lookup in writeColumnMetadata find it.
		columnOptions.put("RiskyUserHistory.RiskyUserId", o);
		
		o = new ColumnOptions("=");
		columnOptions.put("Contracts.id", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Contracts.customerId", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Contracts.defaultDomainName", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Contracts.displayName", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Contacts.id", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Contacts.department", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Contacts.displayName", o.withOrderBy(true));

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Contacts.givenName", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Contacts.jobTitle", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Contacts.mail", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Contacts.mailNickname", o);

		o = new ColumnOptions("=, >=, <=, IN");
		columnOptions.put("Contacts.onPremisesLastSyncDateTime", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Contacts.onPremisesSyncEnabled", o);

		o = new ColumnOptions("LIKE");
		columnOptions.put("Contacts.proxyAddresses", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Contacts.surname", o);

		// The RSD-loaded link and per-user tables get an "=" entry on the id column that ties them
		// to their parent object.
		o = new ColumnOptions("=");
		columnOptions.put("DeviceRegisteredUsers.DeviceId", o);

		o = new ColumnOptions("=");
		columnOptions.put("DeviceRegisteredOwners.DeviceId", o);

		o = new ColumnOptions("=");
		columnOptions.put("AdministrativeUnitMembers.UnitId", o);

		o = new ColumnOptions("=");
		columnOptions.put("DirectoryRoleMembers.RoleId", o);

		o = new ColumnOptions("=");
		columnOptions.put("GroupApplicationRoleAssignments.GroupId", o);

		o = new ColumnOptions(">=, <=", true);
		columnOptions.put("GroupApplicationRoleAssignments.createdDateTime", o);

		o = new ColumnOptions("=");
		columnOptions.put("GroupMembers.GroupId", o);

		o = new ColumnOptions("=");
		columnOptions.put("UserApplicationRoleAssignments.UserId", o);

		o = new ColumnOptions(">=, <=", true);
		columnOptions.put("UserApplicationRoleAssignments.createdDateTime", o);

		o = new ColumnOptions("=");
		columnOptions.put("UserManagers.UserId", o);

		o = new ColumnOptions("=");
		columnOptions.put("UserManagers.ManagerId", o);

		o = new ColumnOptions("=");
		columnOptions.put("UserMemberships.UserId", o);

		o = new ColumnOptions("=");
		columnOptions.put("UserMemberships.MembershipId", o);

		o = new ColumnOptions("=");
		columnOptions.put("PhoneAuthenticationMethods.UserId", o);

		o = new ColumnOptions("=");
		columnOptions.put("PasswordAuthenticationMethods.UserId", o);

		o = new ColumnOptions("=");
		columnOptions.put("EmailAuthenticationMethods.UserId", o);

		o = new ColumnOptions("=");
		columnOptions.put("Fido2AuthenticationMethods.UserId", o);

		o = new ColumnOptions("=");
		columnOptions.put("MicrosoftAuthenticatorAuthenticationMethods.UserId", o);

		o = new ColumnOptions("=");
		columnOptions.put("PlatformCredentialAuthenticationMethods.UserId", o);

		o = new ColumnOptions("=");
		columnOptions.put("SoftwareOathAuthenticationMethods.UserId", o);

		o = new ColumnOptions("=");
		columnOptions.put("TemporaryAccessPassAuthenticationMethods.UserId", o);

		o = new ColumnOptions("=");
		columnOptions.put("WindowsHelloForBusinessAuthenticationMethods.UserId", o);

		o = new ColumnOptions("=");
		columnOptions.put("MFAStatuses.UserId", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Devices.accountEnabled", o);

		o = new ColumnOptions("=, >=, <=, IN");
		columnOptions.put("Devices.approximateLastSignInDateTime", o.withOrderBy(true));

		o = new ColumnOptions("=, IN");
		columnOptions.put("Devices.deviceId", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Devices.displayName", o.withOrderBy(true));

		o = new ColumnOptions("=, IN");
		columnOptions.put("Devices.isCompliant", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Devices.isManaged", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Devices.mdmAppId", o);

		o = new ColumnOptions("=, >=, <=, IN");
		columnOptions.put("Devices.onPremisesLastSyncDateTime", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Devices.onPremisesSecurityIdentifier", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Devices.onPremisesSyncEnabled", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Devices.operatingSystem", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Devices.operatingSystemVersion", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Devices.physicalIds", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Devices.profileType", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Devices.trustType", o);

		o = new ColumnOptions(">=, <=", true);
		columnOptions.put("Devices.deletedDateTime", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Groups.classification", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Groups.id", o.withOrderBy(true));

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Groups.displayName", o.withOrderBy(true));

		// The only entry whose list includes NOT IN.
		o = new ColumnOptions("=, IN, NOT IN");
		columnOptions.put("Groups.hasMembersWithLicenseErrors", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Groups.isAssignableToRole", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Groups.mail", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Groups.mailEnabled", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Groups.membershipRuleProcessingState", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Groups.mailNickname", o);

		o = new ColumnOptions("=, >=, <=, IN");
		columnOptions.put("Groups.onPremisesLastSyncDateTime", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Groups.membershipRule", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Groups.onPremisesSecurityIdentifier", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Groups.onPremisesSyncEnabled", o);

		o = new ColumnOptions("LIKE");
		columnOptions.put("Groups.proxyAddresses", o);

		o = new ColumnOptions("=, >=, <=, IN");
		columnOptions.put("Groups.renewedDateTime", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Groups.securityEnabled", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Groups.uniqueName", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Users.accountEnabled", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Users.city", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Users.country", o);

		o = new ColumnOptions("=, >=, <=, IN");
		columnOptions.put("Users.createdDateTime", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Users.department", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Users.displayName", o.withOrderBy(true));

		o = new ColumnOptions("=, IN");
		columnOptions.put("Users.employeeId", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Users.givenName", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Users.imAddresses", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Users.isResourceAccount", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Users.jobTitle", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Users.mail", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Users.mailNickname", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Users.onPremisesImmutableId", o);

		o = new ColumnOptions("=, >=, <=, IN");
		columnOptions.put("Users.onPremisesLastSyncDateTime", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Users.onPremisesSecurityIdentifier", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Users.onPremisesSyncEnabled", o);

		o = new ColumnOptions("LIKE");
		columnOptions.put("Users.otherMails", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Users.state", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Users.surname", o);

		o = new ColumnOptions("=, IN, LIKE");
		columnOptions.put("Users.userPrincipalName", o.withOrderBy(true));

		o = new ColumnOptions("=, IN");
		columnOptions.put("Users.userType", o);

		o = new ColumnOptions("=, IN");
		columnOptions.put("Users.id", o);
	}

	/**
	 * Walks every entry of every table in schema. For each entry named by a configured entity, it
	 * calls addColumnMetadata with that entity's custom name, a null column, and the entry's own
	 * name as columnName.
	 */
	private void applyEntityColumns(DatabaseSession session) throws DataSourceException
	{
		// Nothing is left to apply, either because nothing was configured or because earlier
		// addColumnMetadata calls consumed every entity.
		if (entities.size() == 0) return;

		if (schema != null)
		{
			for (SchemaTable table : schema.tables)
			{
				Enumeration keys = table.entries.keys();
				while (keys.hasMoreElements())
				{
					// Entries are fetched by key, but entry.name, not the key, is what gets
					// compared.
					TableEntry entry = table.entries.get((String) keys.nextElement());
					// entityNames still holds names whose entities were already removed, so this
					// test can pass while the inner loop finds no match.
					if (entityNames.contains(entry.name.toLowerCase()))
					{
						for (int i = 0; i < entities.size(); i++)
						{
							if (ConfigUtil.equalsIgnoreCase(entry.name, entities.get(i).getProperty("entity")))
							{
								addColumnMetadata(schema, session, entities.get(i).getName(), entry, table, null, entry.name);
							}
						}
					}
					// Once every entity is consumed, this ends the scan of the current table's
					// entries. The outer loop still moves to later tables, but each later scan
					// stops after its first entry.
					if (entities.size() == 0) break;
				}
				
			}
		}
	}

	/**
	 * Decides which table name an entry is added under. Entries matching a configured entity get
	 * that entity's custom name. Other names are added unchanged only when compareNames against
	 * AzureAdProvider.allTableNames is above -1.
	 */
	@Override
	protected void addColumnMetadata(MetadataSchema tempSchema, DatabaseSession session, String name, TableEntry entry, SchemaTable table, ColumnEntry column, String columnName) throws DataSourceException
	{
		// The riskyUser entry of RiskyUserHistory is dropped before any other check, and this call
		// leaves schema untouched.
		if (ConfigUtil.equalsIgnoreCase(name, "RiskyUserHistory"))
		{
			if (ConfigUtil.equalsIgnoreCase(entry.name, "riskyUser"))
			{
				return;
			}
		}
		
		if (entityNames.contains(entry.name.toLowerCase()))
		{
			// if the entity is defined, create it with that name instead of the OData name
			for (int i = 0; i < entities.size(); i++)
			{
				// Example: entities A and B both have entity "users". At i=0, A matches, is added
				// under A's name and removed, and i goes to -1 and then back to 0. B now sits at
				// index 0, matches, and is added too, so one entry yields both tables in one call.
				if (ConfigUtil.equalsIgnoreCase(entry.name, entities.get(i).getProperty("entity")))
				{
					// add the custom-named table
					super.addColumnMetadata(tempSchema, session, entities.get(i).getName(), entry, table, column, columnName);
					columnCache.clear();
					entities.remove(i--);
				}
			}
		}
		else
		{
			// if the entity is not found from among standard entities, ignore it
			if (ConfigUtil.compareNames(AzureAdProvider.allTableNames, name) <= -1)
			{
				return;
			}

			// add the default table
			super.addColumnMetadata(tempSchema, session, name, entry, table, column, columnName);
			columnCache.clear();
		}

		// Only the first tempSchema that reaches this point is kept; later ones are not stored.
		if (schema == null)
		{
			schema = tempSchema;
		}
	}

	/**
	 * Writes one column row for an RSD-defined table: the basic fields, the operator and order-by
	 * values from columnOptions, reflectvalue, the table and type names, read-only or default
	 * handling, and finally commit.
	 */
	private void writeColumnMetadata(DatabaseSession session, String tableName, String columnName, String sourceType, String isKey, String internalColumnName, boolean reflectInput, String includeInPostData, boolean filterable, String childTableName, String references, String supportsFilter, String internalType) throws DataSourceException
	{
		session.putString("columnname", columnName);
		session.putString("other:datasourcedatatype", sourceType);
		session.putString("other:internaldatatype", internalType);
		session.putString("iskey", isKey);
		session.putString("other:internalcolumnname", internalColumnName);
		session.putString("References", references);
		session.putString("other:includeinpostdata", includeInPostData);
		session.putString("other:supportsfilter", supportsFilter);

		// Example: "UserManagers" plus "UserId" finds an "=" entry, so supportedoperators is "="
		// and supportsorderby carries that entry's canOrder; "UserManagers.userid" would miss and
		// get "false".
		if (columnOptions.containsKey(tableName + "." + columnName))
		{
			ColumnOptions option = columnOptions.get(tableName + "." + columnName);
			// A blank operator list writes no supportedoperators value.
			if (!ConfigUtil.isBlank(option.operators))
			{
				session.putString("other:supportedoperators", option.operators);
			}
			// CanOrderTimeCheckColumn is written only for time-check entries, and then it mirrors
			// canOrder.
			if (option.isTimeCheck)
			{
				session.putString("other:IsTimeCheckColumn", "true");
				if (option.canOrder)
				{
					session.putString("other:CanOrderTimeCheckColumn", "true");
				}
				else
				{
					session.putString("other:CanOrderTimeCheckColumn", "false");
				}
			}

			// Concatenating with "" turns canOrder into the text "true" or "false".
			session.putString("other:supportsorderby", option.canOrder + "");
		}
		else
		{
			session.putString("other:supportsorderby", "false");
		}
		
		if (reflectInput)
		{
			session.putString("other:reflectvalue", "true");
		}

		session.putString("TableName", tableName);
		session.putString("other:navproperty", childTableName);

		// When internalType is present it sets the type code through EdmTypes; otherwise
		// sourceType goes through SqlTypeNames.
		session.putString("DataTypeName", dataTypeName(internalType != null ? EdmTypes.edmTypeCode(internalType) : SqlTypeNames.getTypeCode(sourceType)));

		// Read-only tables skip ColumnDefaults; all other tables get the defaults looked up by
		// table and column name.
		if (ConfigUtil.contains(readOnlyEntityNames, tableName))
		{
			session.putString("IsReadOnly", "true");
		}
		else
		{
			ColumnDefaults.apply(tableName, columnName, session);
		}

		// Comes after every put for this column.
		session.commit();
	}

	/**
	 * Adjusts each column of the inherited load before handing it to super.processColumn.
	 * Returning early drops the column, which happens for embedded entities and for rejected users
	 * columns.
	 */
	@Override
	protected void processColumn(ColumnLoadContext column) throws DataSourceException
	{
		// Database-generated columns become read-only in every table except domains, where
		// readOnly is left as it was.
		if (column.isDbGenerated && !ConfigUtil.equalsIgnoreCase(column.tableName, "domains"))
		{
			column.readOnly = true;
			dbSession.putString("IsDBGenerated", "true");
		}
	
		// don't add embedded entities

		if (!ConfigUtil.isBlank(column.embeddedEntity))
		{
			// Any exception from parsing or lookup leaves this false, so the column is kept.
			boolean isEmbeddedEntity = false;
			try
			{
				isEmbeddedEntity = isEmbeddedEntity(column.embeddedEntity);
			}
			catch (Exception e)
			{
			}

			if (isEmbeddedEntity)
			{
				return;
			}
		}
	
		// endsWith is case-sensitive, so only type names ending in lowercase "dateTime" match, and
		// only a VARCHAR sqlType is changed to TIMESTAMP.
		if (column.typeName.endsWith("dateTime") && column.sqlType == Types.VARCHAR)
			column.sqlType = Types.TIMESTAMP;

		// mark these columns as complex
		if ((ConfigUtil.equalsIgnoreCase(column.tableName, "applications") && !ConfigUtil.equalsIgnoreCase(column.columnName, "id") && !column.isComplex)
			|| (ConfigUtil.equalsIgnoreCase(column.tableName, "organization") && ConfigUtil.equalsIgnoreCase(column.columnName, "mobileDeviceManagementAuthority"))
			|| (ConfigUtil.equalsIgnoreCase(column.tableName, "devicelocalcredentials") && ConfigUtil.equalsIgnoreCase(column.columnName, "credentials")))
		{
			// As a result, every applications column other than id ends up complex, plus one named
			// column each in organization and devicelocalcredentials.
			column.isComplex = true;
		}

		if (ConfigUtil.equalsIgnoreCase(column.tableName, "directoryRoleTemplates")
			|| ConfigUtil.equalsIgnoreCase(column.tableName, "organization")
			|| ((ConfigUtil.equalsIgnoreCase(column.tableName, "domains") || ConfigUtil.equalsIgnoreCase(column.tableName, "onPremisesDirectorySynchronization")) && !ConfigUtil.equalsIgnoreCase(column.columnName, "id")))
		{
			// Filter is not supported by the API
			dbSession.putString("other:supportsfilter", "false");
		}


		// Same lookup as in writeColumnMetadata, keyed by the incoming table and column names with
		// exact case. The table checks above ignore case, but this one does not, so a table
		// arriving as "users" gets no Users entries.
		if (columnOptions.containsKey(column.tableName + "." + column.columnName))
		{
			ColumnOptions option = columnOptions.get(column.tableName + "." + column.columnName);
			if (!ConfigUtil.isBlank(option.operators))
			{
				dbSession.putString("other:supportedoperators", option.operators);
			}
			if (option.isTimeCheck)
			{
				dbSession.putString("other:IsTimeCheckColumn", "true");
				if (option.canOrder)
				{
					dbSession.putString("other:CanOrderTimeCheckColumn", "true");
				}
				else
				{
					dbSession.putString("other:CanOrderTimeCheckColumn", "false");
				}
			}

			dbSession.putString("other:supportsorderby", option.canOrder + "");
		}
		else
		{
			dbSession.putString("other:supportsorderby", "false");
		}

		// Read-only entity tables mark the column readOnly instead of applying ColumnDefaults.
		if (ConfigUtil.contains(readOnlyEntityNames, column.tableName))
		{
			column.readOnly = true;
		}
		else
		{
			ColumnDefaults.apply(column.tableName, column.columnName, dbSession);
		}

		// Created on demand so that the IsStandardColumn flag can always be set; extension
		// columns, by contrast, are written with IsStandardColumn "false".
		if (column.extraOptions == null) column.extraOptions = new Hashtable<String, String>();
		column.extraOptions.put("IsStandardColumn", "true");

		// Users-table columns reach super only when isUserColumnAllowed accepts them. Rejected
		// columns have still had the dbSession values above written.
		if (ConfigUtil.equalsIgnoreCase(column.tableName, "users") && !isUserColumnAllowed(column)) return;

		super.processColumn(column);
	}

	/**
	 * Resolves the RSD file name through RsdReader and turns each row of type data or input into
	 * one column of tableName. The type test ignores case, so "INPUT" passes, while a row with no
	 * info:type or with any other type is skipped. reflectvalue and isvalidinwhere default to
	 * false.
	 */
	private void loadRsdColumns(String tableName, String url) throws Exception
	{
		RsdReader reader = new RsdReader(connectionProperties, null);
		for (ResponseRow row : reader.readRows(reader.resolve(url)))
		{
			String type = row.get("info:type");
			if (type != null && (type.equalsIgnoreCase("data") || type.equalsIgnoreCase("input")))
			{
				writeColumnMetadata(dbSession, tableName, row.get("info:name"), row.get("info:datatype"), row.get("info:iskey"), row.get("other:internalcolumnname"),
						ConfigUtil.parseBoolean(row.get("other:reflectvalue"), false), row.get("other:includeinpostdata"),
						ConfigUtil.parseBoolean(row.get("other:isvalidinwhere"), false), row.get("other:navproperty"), row.get("info:references"), row.get("other:supportsfilter"), row.get("other:internaldatatype"));
			}
		}
	}
	
	/**
	 * Parses the embedded-entity name with ExpressionParser and applies the same compareNames test
	 * to the parsed text as addColumnMetadata, returning true on a negative result. Parser
	 * exceptions propagate to processColumn, which treats them as false.
	 */
	private boolean isEmbeddedEntity(String tableName) throws Exception
	{
		boolean isEmbedded = false;

		ParseResult result = ExpressionParser.parse(new StringInput(tableName));

		if (ConfigUtil.compareNames(AzureAdProvider.allTableNames, result.getText()) < 0)
		{
			isEmbedded = true;
		}

		return isEmbedded;
	}
	

	/**
	 * Reads extension-property definitions through EntityLoader, passing this loader in as the
	 * handler argument. The /value/targetObjects collection is mapped to the name targetobject,
	 * which addColumnFromRow reads back as a row field.
	 */
	private void loadTargetObjects() throws DataSourceException
	{
		ArrayList<String> paths = new ArrayList<String>();
		Hashtable<String, String> collectionToTableMap = new Hashtable<String, String>();

		paths.add("/value/");
		paths.add("/value/targetObjects/");
		collectionToTableMap.put("/value/targetObjects", "targetobject");

		try
		{
			// A failure here is swallowed: no extension columns are added, and loadSchema carries
			// on with the entity and RSD steps.
			new EntityLoader().load(dbSession, settings, connectionProperties, this, paths, collectionToTableMap);
		}
		catch (Exception e)
		{
		}
	}
	
	// The response rows are processed
	private void addColumnFromRow(ResponseRow row) throws DataSourceException
	{
		// dataType must be non-null, since both converters switch on it. Example: "LargeInteger"
		// gives source type "long" and internal type "Edm.Int64".
		String type = toInternalType(row.get("dataType"));
		String internalType = toEdmType(row.get("dataType"));
		
		// Example: a targetobject of "User" yields table "Users", the same name the RSD and option
		// entries use.
		String table = row.get("targetobject") + "s";
		String column = row.get("name");
		// A missing isMultiValued value defaults to false, so no iscollection flag is written.
		boolean isCollection = ConfigUtil.parseBoolean(row.get("isMultiValued"), false);

		writeColumnMetadata(dbSession, table, column, type, internalType, isCollection);
	}

	/**
	 * Every extension column is written read-only and non-standard, with "=" as its only operator
	 * and IsTimeCheckColumn "false". DataTypeName takes the mapped type string directly rather
	 * than a type code.
	 */
	private void writeColumnMetadata(DatabaseSession session, String tableName, String columnName, String sourceType, String internalType, boolean isCollection) throws DataSourceException
	{
		session.putString("columnname", columnName);
		session.putString("other:datasourcedatatype", sourceType);
		session.putString("other:internaldatatype", internalType);
		session.putString("other:internalcolumnname", columnName);

		session.putString("other:supportedoperators", "=");
		
		if (isCollection)
		{
			session.putString("other:iscollection", "true");
		}
		
		session.putString("other:IsTimeCheckColumn", "false");

		session.putString("TableName", tableName);
		session.putString("DataTypeName", sourceType);

		session.putString("IsStandardColumn", "false");
		session.putString("IsReadOnly", "true");

		session.commit();
	}

	/**
	 * Matching ignores case: "Integer" and "integer" both give "int", and "Boolean" gives "bool".
	 * Unmatched types such as "String" pass through unchanged.
	 */
	private String toInternalType(String dataType)
	{
		// conversion for Entra ID property types
		switch (dataType.toLowerCase())
		{
			case "integer":
				return "int";
			case "largeinteger":
				return "long";
			case "boolean":
				return "bool";
			default:
				return dataType;
		}
	}

	/**
	 * Matching is case-sensitive: "Integer" gives "Edm.Int32", but "integer" falls through to
	 * "Edm.String", even though toInternalType maps both spellings to "int".
	 */
	private String toEdmType(String datatype)
	{
		switch (datatype)
		{
			case "Integer":
				return "Edm.Int32";
			case "LargeInteger":
				return "Edm.Int64";
			case "Boolean":
				return "Edm.Boolean";
			case "DateTime":
				return "Edm.DateTimeOffset";
			case "Binary":
				return "Edm.Binary";
			default:
				return "Edm.String";
		}
	}
	
	@Override
	public void handleResponse(DatabaseSession session) throws DataSourceException
	{
		ResponseRow row = session.getSchema();

		// Only rows with a blank error.code become extension columns; rows carrying an error code
		// are ignored without raising.
		if (ConfigUtil.isBlank(row.get("error.code")))
		{
			addColumnFromRow(row);
		}
	}

	@Override
	public String getDescription()
	{
		return "";
	}
}
