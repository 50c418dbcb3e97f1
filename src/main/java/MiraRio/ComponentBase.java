package MiraRio;

/**
 * Base of the component classes: the parent object, the process-wide FIPS flag and the
 * configuration call, {@code config("Name=value")} to set a setting and {@code config("Name")} to read it.
 */
public class ComponentBase {
    protected static boolean fipsCompliant = false;
    protected Object parent;

    public ComponentBase(Object parent) {
        this.parent = parent;
    }

    /** Sets a setting ("Name=value") and returns "", or reads one ("Name") and returns its value. */
    public String config(String setting) throws ApiException {
        return handleConfig(new ConfigSetting(setting));
    }

    /** The settings of the base: UseFIPSCompliantAPI. Other names read as "" and set nothing. */
    protected String handleConfig(ConfigSetting setting) throws ApiException {
        if (setting.isNamed("UseFIPSCompliantAPI")) {
            if (setting.isGet()) {
                return "" + fipsCompliant;
            }
            fipsCompliant = setting.getBoolean();
        }
        return "";
    }

    /** Resets the base's per-operation state before a new operation; the base keeps none. */
    protected void initDefaults(boolean all) {
    }
}
