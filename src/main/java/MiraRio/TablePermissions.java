package MiraRio;

/**
 * Which base tables take INSERT, UPDATE and DELETE: Graph lets the driver create, change and delete users, groups,
 * applications and devices, and add and remove domains; the organization and the directory synchronization are read
 * only, as are the views.
 */
public class TablePermissions {
    private static final String[] WRITABLE = {"Users", "Groups", "Applications", "Devices"};

    public static boolean isUpdateable(String table) {
        return ConfigUtil.contains(WRITABLE, table);
    }

    public static boolean isDeletable(String table) {
        return isUpdateable(table) || ConfigUtil.equalsIgnoreCase(table, "Domains");
    }

    public static boolean isInsertable(String table) {
        return isDeletable(table);
    }
}
