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

    public void clear() {
        text = "";
    }

    public int length() {
        return text.length();
    }

    public void trim() {
        text = text.trim();
    }

    public int indexOf(char c) {
        return text.indexOf(c);
    }

    public String substring(int from) {
        return text.substring(from);
    }

    /** Keeps only the characters from start to end. */
    public void keepRange(int start, int end) {
        text = text.substring(start, end);
    }

    public void append(String s) {
        text += s;
    }

    public void append(char c) {
        text += c;
    }

    public void appendUrlEncoded(String s) {
        text += java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Sets the text to String.format(format, args). */
    public void format(String format, Object... args) {
        set(String.format(format, args));
    }

    public void appendFormat(String format, Object... args) {
        text += String.format(format, args);
    }

    public boolean contains(CharSequence s) {
        return text.contains(s);
    }

    @Override
    public String toString() {
        return text;
    }
}
