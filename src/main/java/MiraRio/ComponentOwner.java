package MiraRio;

/**
 * The owner of a component, which it keeps to hear about it.
 */
public interface ComponentOwner {
}
