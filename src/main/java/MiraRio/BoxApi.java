/*
 * Marker interface extending ComponentApi and adding no members of its own.
 */
package MiraRio;

public interface BoxApi extends ComponentApi {
}
