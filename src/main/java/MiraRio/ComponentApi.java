package MiraRio;

/**
 * The public face of a component.
 */
public interface ComponentApi {
}
