package MiraRio;

/**
 * Where an expression was parsed: the text of the statement it is part of.
 */
public class ParseContext {
    private final String text;

    public ParseContext(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
