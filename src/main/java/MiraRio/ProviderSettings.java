package MiraRio;

/**
 * The settings of a sync target provider: with customStatements, the statements it runs its own way.
 */
public class ProviderSettings {
    public boolean customStatements;
    public String[] statements = new String[0];
}
