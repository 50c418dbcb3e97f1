package MiraRio;

/**
 * Table lists of the Azure AD query rules: the tables whose ORDER BY Graph doesn't take, those where a < or > may be
 * sent as <= or >= (none: the driver then filters the rows itself), and those whose COUNT(*) Graph doesn't count.
 */
public class AzureAdConstants {
    public static final String[] ORDER_BY_UNSUPPORTED_TABLES = {"Domains", "Organization", "OnPremisesDirectorySynchronization",
            "SubscribedSKUs", "DirectoryRoles", "DirectoryRoleTemplates"};
    /**
     * Empty, so no table gets the <= / >= rewrite.
     */
    public static final String[] RANGE_EXEMPT_SOURCES = {};
    /**
     * This is the ORDER BY list plus RoleDefinitions and RoleAssignments.
     */
    public static final String[] COUNT_UNSUPPORTED_TABLES = {"Domains", "Organization", "OnPremisesDirectorySynchronization",
            "SubscribedSKUs", "DirectoryRoles", "DirectoryRoleTemplates", "RoleDefinitions", "RoleAssignments"};
}
