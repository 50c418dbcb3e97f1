package MiraRio;

/**
 * The columns of writable tables that Graph sets itself and refuses in a POST or PATCH body (timestamps it keeps,
 * on-premises sync data, service-assigned plans and addresses): apply marks such a column IsReadOnly and keeps it
 * out of request bodies (other:includeinpostdata false).
 */
public class ColumnDefaults {
    private static final String[] ANY_TABLE = {"createdDateTime", "deletedDateTime", "renewedDateTime", "securityIdentifier", "proxyAddresses"};
    private static final String[][] BY_TABLE = {
        {"users", "assignedPlans", "provisionedPlans", "licenseAssignmentStates", "imAddresses", "lastPasswordChangeDateTime",
            "signInSessionsValidFromDateTime", "refreshTokensValidFromDateTime", "creationType", "externalUserState",
            "externalUserStateChangeDateTime", "assignedLicenses"},
        {"groups", "mail", "expirationDateTime", "hasMembersWithLicenseErrors", "assignedLicenses", "onPremisesProvisioningErrors"},
        {"devices", "approximateLastSignInDateTime", "complianceExpirationDateTime", "registrationDateTime"},
        {"applications", "appId", "publisherDomain"},
        {"domains", "isRoot", "isInitial", "isAdminManaged", "isVerified", "state"}};

    public static void apply(String table, String column, DatabaseSession session) throws DataSourceException {
        boolean readOnly = column != null && (column.startsWith("onPremises") && !column.equals("onPremisesImmutableId") || ConfigUtil.contains(ANY_TABLE, column));
        for (String[] t : BY_TABLE) {
            readOnly |= ConfigUtil.equalsIgnoreCase(t[0], table) && ConfigUtil.indexOf(t, column) > 0;
        }
        if (readOnly) {
            session.putString("IsReadOnly", "true");
            session.putString("other:includeinpostdata", "false");
        }
    }
}
