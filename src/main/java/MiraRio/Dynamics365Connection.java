/*
 * Driver for the product this class names. Each `initialize` call finishes base initialization and
 * then reloads the driver settings with them marked enabled.
 */
package MiraRio;

public class Dynamics365Connection extends BaseDriver {

	public Dynamics365Connection(JdbcConnection connection) {
		super(connection);
	}

	@Override
	public String getProductName() {
		return "Dynamics365";
	}
	
	@Override 
	protected void initialize(boolean connecting) throws Exception {
		super.initialize(connecting);
		// Runs after `super.initialize`, so the loaded settings come after base setup.
		this.applyDefaults();
	}

    public static boolean isDynamics365Url (String url) {
    	// Null or empty URLs are false. Otherwise either literal must appear in the URL, ignoring
    	// case.
    	return !ConfigUtil.isNullOrEmpty(url) && (ConfigUtil.containsIgnoreCase(url, "Dynamics365") || ConfigUtil.containsIgnoreCase(url, "cdata.jdbc.dynamics365.Dynamics365Driver"));
    }

	private void applyDefaults() {
		driverSettings = loadDriverSettings();
		driverSettings.enabled = true;
	}
}
