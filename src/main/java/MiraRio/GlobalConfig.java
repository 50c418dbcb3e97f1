package MiraRio;

/**
 * Driver-wide option values, from the JVM system properties "azuread.OptionName"
 * (CreateSchemaProcedures is a comma-separated list of procedure names).
 */
public class GlobalConfig {
    public static Object getValue(ConnectionOption option) {
        String value = System.getProperty("azuread." + option.name());
        if (value == null || option != ConnectionOption.CreateSchemaProcedures) {
            return value;
        }
        return ConfigUtil.split(value, true, ',');
    }
}
