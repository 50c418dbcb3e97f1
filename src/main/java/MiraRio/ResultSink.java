/*
 * Callbacks that receive one row's values per column index: null, string, labelled string, range,
 * marker or blob slice from a buffer.
 */
package MiraRio;

public interface ResultSink extends Logger3
{
    void setNull(int col);

    void setString(int col, String value);

    void setStringWithLabel(int col, String value, String label);

    void setRange(int col, long offset, long len, int length);

    void setMarker(int col);

    void setBlob(int index, long blobOffset, int bytesToCopy, byte[] buffer);
}
