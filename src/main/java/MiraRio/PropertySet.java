package MiraRio;

/**
 * A set of connection properties: named only as the type of Connection2's property-set getters; the driver keeps its properties in Connection2 itself.
 */
public interface PropertySet {
}
