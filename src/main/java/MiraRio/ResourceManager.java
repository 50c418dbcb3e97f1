package MiraRio;

/**
 * The resources of a connection: named only as the type of Connection2.getResourceManager(); the driver's scripts are in AzureAdMetadata.
 */
public interface ResourceManager {
}
