package MiraRio;

/**
 * The row callback handed to DatabaseSession.executeWithMode and insert.
 */
public interface ConnectorBinding {
}
