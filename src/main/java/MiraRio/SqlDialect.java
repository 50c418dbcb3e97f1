package MiraRio;

/**
 * How the SQL the driver writes names things: an identifier in brackets ([name], a ] in it doubled), as the parser reads it,
 * or, for a target database, in the identifier quote its JDBC driver reports (`name`, "name"). strict marks
 * the dialect of a target that takes only the SQL it documents (an adapter sets it).
 */
public class SqlDialect {
    private final String quote;
    public boolean strict;

    /** Names are quoted with identifierQuote when it is a String; otherwise in brackets. */
    public SqlDialect(Object identifierQuote) {
        // A non-String or blank quote means brackets; a given quote is trimmed.
        quote = identifierQuote instanceof String && !((String) identifierQuote).trim().isEmpty() ? ((String) identifierQuote).trim() : null;
    }

    /** The dialect of the database of this JDBC connection. */
    public static SqlDialect of(java.sql.Connection connection) throws java.sql.SQLException {
        return new SqlDialect(connection.getMetaData().getIdentifierQuoteString());
    }

    public String quote(String identifier) {
        if (quote != null) {
            // An embedded quote is doubled: with ", a"b becomes "a""b".
            return quote + identifier.replace(quote, quote + quote) + quote;
        }
        // A closing bracket is doubled: a]b becomes [a]]b].
        return "[" + identifier.replace("]", "]]") + "]";
    }
}
