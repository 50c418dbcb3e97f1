/*
 * Publishes a fixed list of Microsoft Graph v1.0 collections as tables. execute resolves the Graph
 * base URL from the connection's AzureEnvironment, using GLOBAL when it is empty, and calls
 * addEntitySet once per table. Each call writes one row of table metadata to the session and
 * commits it. Groups map to the groups endpoint when DefaultGroups equals AllGroups, compared
 * case-insensitively; any other value, including none, maps them to me/memberOf.
 */
package MiraRio;

public class AzureAdTableProvider extends TableProviderBase implements Command {

    @Override
    public void execute(DatabaseSession context) throws DataSourceException {
        initialize(context);

        // An invalid request returns before any row is written.
        if (!RequestUtils.isValidRequest(context)) return;

        Connection2 connectionSettings = (Connection2)context.getObject("connection");

        String environment = connectionSettings.getProperty("AzureEnvironment");
        environment = ConfigUtil.defaultIfEmpty(environment, "GLOBAL");

        String baseEndpoint = AzureEnvironments.getGraphBaseUrl(environment);

        addEntitySet(context, "Domains", baseEndpoint + "v1.0/domains", "EntitySet", "domain", "false", "true");
        addEntitySet(context, "Devices", baseEndpoint + "v1.0/devices", "EntitySet", "device", "false", "true");

        String groupDirectory = connectionSettings.getProperty("DefaultGroups");
        if (ConfigUtil.equalsIgnoreCase(groupDirectory, "AllGroups")) {
            addEntitySet(context, "Groups", baseEndpoint + "v1.0/groups", "EntitySet", "group", "false", "true");
        } else {
            addEntitySet(context, "Groups", baseEndpoint + "v1.0/me/memberOf", "EntitySet", "group", "false", "true");
        }

        addEntitySet(context, "Users", baseEndpoint + "v1.0/users", "EntitySet", "user", "false", "true");
        addEntitySet(context, "Applications", baseEndpoint + "v1.0/applications", "EntitySet", "application", "false", "true");
        addEntitySet(context, "OnPremisesDirectorySynchronization", baseEndpoint + "v1.0/directory/onPremisesSynchronization", "EntitySet", "onPremisesDirectorySynchronization", "false", "true");
        addEntitySet(context, "Organization", baseEndpoint + "v1.0/organization", "EntitySet", "organization", "false", "true");

    }

    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Every row carries the table name twice, its Graph URL and kind, the catalog's schema and
     * catalog names, and the TABLE and standard-table flags. supportsOffset and includeSelect are
     * written only when non-empty; every caller here passes 'false' and 'true'.
     */
    private void addEntitySet(DatabaseSession context, String tableName, String tableHref, String tableKind,
                              String entity, String supportsOffset, String includeSelect) throws DataSourceException {
        context.putString("TableName", tableName);
        context.putString("other:TableRealName", tableName);
        context.putString("other:TableHref", tableHref);
        context.putString("other:TableKind", tableKind);
        context.putString("BaseSchemaName", catalog.getSchemaName());
        context.putString("BaseCatalogName", catalog.getCatalogName());
        context.putString("TableType", "TABLE");
        context.putString("IsStandardTable", "true");

        if (!ConfigUtil.isNullOrEmpty(supportsOffset)) {
            context.putString("other:SupportsOffset", supportsOffset);
        }

        if (!ConfigUtil.isNullOrEmpty(includeSelect)) {
            context.putString("other:includeselect", includeSelect);
        }

        context.putString("entity", entity);
        // The permission columns hold the string form of whatever TablePermissions returns for
        // this table name.
        context.putString("IsUpdateable", "" + TablePermissions.isUpdateable(tableName));
        context.putString("IsDeletable", "" + TablePermissions.isDeletable(tableName));
        context.putString("IsInsertable", "" + TablePermissions.isInsertable(tableName));
        // Each call commits once, so each table gets one committed row.
        context.commit();
    }

}
