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

    public int lastIndexOf(char c) {
        return text.lastIndexOf(c);
    }

    /** Deletes the characters before {@code end}. */
    public void deleteTo(int end) {
        text = text.substring(end);
    }

    /** Replaces every occurrence of {@code from} (plain text, not a pattern). */
    public void replaceAll(String from, String to) {
        text = text.replace(from, to);
    }

    public CharSequence getBuffer() {
        return text;
    }

    public boolean contentEquals(CharSequence cs) {
        return text.contentEquals(cs);
    }

    public void appendFormat(String format, Object... args) {
        text += String.format(format, args);
    }
}
