/*
 * Callback contract for MIME parse events: content bytes per part, header fields, elements with
 * line ranges, segment starts, and an end carrying the part count.
 */
package MiraRio;

public interface MimeEventListener
{
    public void onContent(byte[] data, String contentType,
        long partId, int mimePart);
    public void onHeaderFields(String[] fields, boolean[] mimePartStack);
    public void onElement(String element, int startLineNumber, int lineNumber,
        String elementValue, boolean[] mimePartStack);
    public void onSegment(int startLineNumber, boolean[] mimePartStack);
    public void onEnd(int mimePartCount);
}
