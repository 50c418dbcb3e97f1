package MiraRio;

/**
 * Receives a start notice and then progress updates, each tagged with an event type.
 */
public interface ProgressListener
{
    public void onStart(int eventType);
    public void onProgress(int eventType, String text, byte[] data);
}
