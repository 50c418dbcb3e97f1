package MiraRio;

/** Receives a component's events: status, text rows and binary rows. */
public interface MessageListener extends StatusListener {
    void onRow(String first, String second, String third, String fourth);

    void onBinaryRow(String first, String second, String third, byte[] data);
}
