/*
 * Holds three text buffers, a timestamp and a dirty flag that start at zero and false; describe
 * returns the tracker buffer's text.
 */
package MiraRio;

public class QueryState implements Cloneable {
    private TextBuffer primary = new TextBuffer();
    private TextBuffer secondary = new TextBuffer();
    private long timestamp;
    private boolean dirty;
    private TextBuffer tracker = new TextBuffer();

    public QueryState() {
        this.dirty = false;
        this.timestamp = 0L;
    }

    public String describe() {
        return this.tracker.get();
    }

    /**
     * Object.clone copies field references, so a clone shares its TextBuffer instances with the
     * original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
