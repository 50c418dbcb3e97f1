package MiraRio;

/**
 * The parser's options for one connection: the characters that open a quoted identifier.
 */
public class QueryContext {
    private final String identifierQuotes;

    public QueryContext(String identifierQuotes) {
        this.identifierQuotes = identifierQuotes;
    }

    public String getLexerOptions() {
        return identifierQuotes;
    }
}
