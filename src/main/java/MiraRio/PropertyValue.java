package MiraRio;

/**
 * An ORDER BY item of a SELECT.
 */
public class PropertyValue {
}
