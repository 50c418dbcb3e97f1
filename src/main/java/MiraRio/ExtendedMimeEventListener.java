/*
 * Adds no methods; a MimeEventListener subtype under its own name.
 */
package MiraRio;

public interface ExtendedMimeEventListener extends MimeEventListener
{
}
