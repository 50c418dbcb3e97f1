package MiraRio;

public interface IndexCallback {
    void accept(final int arg0);
}
