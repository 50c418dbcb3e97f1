package MiraRio;

/**
 * An embedded script of AzureAdMetadata that RsdReader found, by its file name (e.g. "sys_activatelicense.rsb").
 */
public class ResourceEntry {
    private final String name;

    public ResourceEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
