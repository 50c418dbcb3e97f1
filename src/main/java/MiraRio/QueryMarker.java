/*
 * Empty marker interface; implementing it adds no methods, only a type tag.
 */
package MiraRio;

public interface QueryMarker
{
}
