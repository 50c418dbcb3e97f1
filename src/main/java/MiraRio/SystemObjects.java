package MiraRio;

/**
 * The driver's system objects, which AzureAdMetadataSource answers: the system tables (sys_tables, sys_tablecolumns,
 * ...: the sys_* scripts of AzureAdMetadata), the system views (the other sys_* names: the connection properties and
 * the views it names), and the SQL functions it registers.
 */
public final class SystemObjects {
    private static final String[] FUNCTIONS = {"_EF_DATA_TYPE_", "_EF_GET_SCALE_"};

    private SystemObjects() {
    }

    public static boolean isSystemTable(String name) throws DataSourceException {
        return isSystemName(name) && AzureAdMetadata.getDefault().getSchema(name.toUpperCase() + ".RSD") != null;
    }

    public static boolean isSystemView(String name) throws DataSourceException {
        return isSystemName(name) && !isSystemTable(name);
    }

    public static boolean isSystemFunction(String name) {
        return ConfigUtil.contains(FUNCTIONS, name, true);
    }

    private static boolean isSystemName(String name) {
        return name != null && name.toLowerCase().startsWith("sys_");
    }
}
