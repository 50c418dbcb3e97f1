package MiraRio;

/**
 * A token of SQL text: its kind, its text (strings and quoted names without their quotes) and where it starts.
 */
public class Token {
    public static final int END = 0, DELIMITER = 1, WORD = 2, QUOTED = 3, STRING = 4, NUMBER = 5, MARKER = 6,
            VARIABLE = 7, SYMBOL = 8, ERROR = 9;

    public final int type;
    public final String text;
    public final int position;

    public Token(int type, String text, int position) {
        this.type = type;
        this.text = text;
        this.position = position;
    }

    /** The end of the statement: the end of the text or a ';'. */
    public boolean isEnd() {
        return type == END || type == DELIMITER;
    }

    public boolean isDelimiter() {
        return type == DELIMITER;
    }

    /** An unquoted word or a symbol with this text, in any case. */
    public boolean isKeyword(String word) {
        return (type == WORD || type == SYMBOL) && text.equalsIgnoreCase(word);
    }

    public boolean isIdentifier() {
        return type == WORD || type == QUOTED;
    }
}
