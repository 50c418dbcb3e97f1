/*
 * Sink that takes named byte ranges, by append or write, and reports status and completion.
 */
package MiraRio;

public interface ByteSink2 {

    int getStatus();

    void reportStatus(int status, String message, String data);

    void appendBytes(String name, byte[] buffer, int offset, int length);

    public boolean isComplete();

    public void writeBytes(String name, byte[] buffer, int offset, int length);
}
