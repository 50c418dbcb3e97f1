/*
 * Callback that receives a single int index through accept.
 */
package MiraRio;

public interface IndexCallback {
    void accept(int index);
}
