package MiraRio;

/**
 * How JsonBuilder puts a value: as a string, or as JSON text for an array or an object.
 */
public enum PropertyType {
    STRING, ARRAY, OBJECT
}
