package MiraRio;

/**
 * The sync program's base of a target provider over the JdbcConnection that names the target (the program itself is
 * not part of this project): its settings (none custom unless the subclass says) and its name (the URL's
 * subprotocol, jdbc:NAME:).
 */
public abstract class ProviderBase {
    protected final JdbcConnection connection;

    public ProviderBase(JdbcConnection connection) {
        this.connection = connection;
    }

    public ProviderSettings getSettings() {
        return new ProviderSettings();
    }

    public String getProviderName() {
        String[] parts = connection.getUrl().split(":");
        return parts.length > 1 ? parts[1] : connection.getUrl();
    }
}
