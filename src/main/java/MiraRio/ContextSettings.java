package MiraRio;

/**
 * The settings of a ConnectionContext: named only as its type.
 */
public interface ContextSettings {
}
