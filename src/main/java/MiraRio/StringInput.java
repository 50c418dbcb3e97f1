/*
 * Splits SQL text into tokens with one token of lookahead. The constructor reads the first token,
 * and nextToken reads the next, stopping at END. Each read skips blanks and comments, then types
 * the token by its first character. The parameter marker count is kept apart from the tokens, so
 * callers number each "?" through nextMarker.
 */
package MiraRio;

/**
 * Reads SQL text token by token. peek() is the current token; nextToken() moves to the next one.
 * Text that can't be read (an unclosed quote) becomes an ERROR token, which no statement accepts.
 */
public class StringInput {
    private final String text;
    private final String quotes;
    private int pos;
    private Token current;
    private int markers;

    public StringInput(String text) {
        this(text, null);
    }

    /** quotes: the characters that open a quoted identifier ('[' closes with ']'). */
    public StringInput(String text, String quotes) {
        // Null text reads as empty, so the first token is already END.
        this.text = text == null ? "" : text;
        this.quotes = quotes == null ? "\"[`" : quotes;
        // Reading eagerly makes peek() valid before any nextToken call.
        current = read();
    }

    public boolean isAtEnd() {
        return current.type == Token.END;
    }

    public Token peek() {
        return current;
    }

    public Token nextToken() {
        // Once at END the same token is returned on every call, so a parser can ask again without
        // running past the text.
        if (current.type != Token.END) {
            current = read();
        }
        return current;
    }

    public void skip() {
        nextToken();
    }

    public Token nextIdentifier() throws DataSourceException {
        // Moves first, so it checks the token after the current one; expectToken instead checks
        // the current one and then moves.
        Token t = nextToken();
        if (!t.isIdentifier()) {
            throw error(Messages.format("Expected an identifier but found [{0}].", t.text));
        }
        return t;
    }

    public void expectToken(String word) throws DataSourceException {
        expectCurrent(word);
        nextToken();
    }

    public void expectCurrent(String word) throws DataSourceException {
        if (!current.isKeyword(word)) {
            throw error(Messages.format("Expected [{0}] but found [{1}].", word, current.text));
        }
    }

    public DataSourceException error(String message) {
        return ErrorFactory.create(ErrorCategory.STMT, "{0}", message);
    }

    /** The number of the next parameter marker "?" (1, 2, ...). */
    public int nextMarker() {
        return ++markers;
    }

    /** The text from the current token on. */
    public String rest() {
        // At END the position is the text's length, so this gives empty text.
        return text.substring(current.position);
    }

    /** The text from the given position up to the current token. */
    public String textFrom(int start) {
        return text.substring(start, current.position).trim();
    }

    private Token read() {
        skipBlanks();
        int start = pos;
        if (pos >= text.length()) {
            return new Token(Token.END, "", pos);
        }
        char c = text.charAt(pos++);
        if (c == ';') {
            return new Token(Token.DELIMITER, ";", start);
        }
        if (c == '\'' || quotes.indexOf(c) >= 0) {
            char close = c == '[' ? ']' : c;
            StringBuilder sb = new StringBuilder();
            while (pos < text.length()) {
                char d = text.charAt(pos++);
                if (d != close) {
                    sb.append(d);
                } else if (close != ']' && pos < text.length() && text.charAt(pos) == close) {
                    sb.append(d);
                    pos++;
                } else {
                    return new Token(c == '\'' ? Token.STRING : Token.QUOTED, sb.toString(), start);
                }
            }
            // An unclosed quote makes the rest of the text, from the opening quote on, a single
            // ERROR token.
            return new Token(Token.ERROR, text.substring(start), start);
        }
        int type = Character.isDigit(c) ? Token.NUMBER : c == '@' ? Token.VARIABLE
                : Character.isLetter(c) || c == '_' ? Token.WORD : c == '?' ? Token.MARKER : Token.SYMBOL;
        // Joins a two-character operator: "<=" is one token, while "<5" gives "<" and then a
        // number.
        if (type == Token.SYMBOL && pos < text.length() && java.util.List.of("<=", ">=", "<>", "!=", "||").contains(text.substring(start, pos + 1))) {
            pos++;
        }
        if (type != Token.MARKER && type != Token.SYMBOL) {
            // Words, variables and numbers run on over letters and digits, so "12ab" is one
            // NUMBER. Numbers also take '.', so "3.14" is one token, while the others take '_',
            // '$' and '#'.
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos))
                    || (type == Token.NUMBER ? "." : "_$#").indexOf(text.charAt(pos)) >= 0)) {
                pos++;
            }
        }
        return new Token(type, text.substring(start, pos), start);
    }

    private void skipBlanks() {
        while (pos < text.length()) {
            if (Character.isWhitespace(text.charAt(pos))) {
                pos++;
            } else if (text.startsWith("--", pos)) {
                int end = text.indexOf('\n', pos);
                // Stops at the newline, which the next pass skips as a blank; a "--" with no
                // newline after it ends the text.
                pos = end < 0 ? text.length() : end;
            } else if (text.startsWith("/*", pos)) {
                int end = text.indexOf("*/", pos + 2);
                // An unclosed block comment swallows the rest of the text, so the next token is
                // END.
                pos = end < 0 ? text.length() : end + 2;
            } else {
                return;
            }
        }
    }
}
