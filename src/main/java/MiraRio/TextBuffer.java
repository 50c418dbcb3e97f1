package MiraRio;

/**
 * A mutable text value, used where a method hands a string back through its argument.
 */
public class TextBuffer {
    private String text = "";

    public String get() {
        return text;
    }

    public void set(String text) {
        this.text = text == null ? "" : text;
    }

    public void appendFormat(String format, Object... args) {
        text += String.format(format, args);
    }
}
