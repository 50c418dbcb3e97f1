package MiraRio;

/**
 * How the SQL the driver writes names things: an identifier in brackets ([name], a ] in it doubled), as the parser reads it,
 * or, for a target database, in the identifier quote its JDBC driver reports (`name`, "name"). strict marks
 * the dialect of a target that takes only the SQL it documents (an adapter sets it).
 */
public class SqlDialect {
    private final String quote;
    public boolean strict;

    /** options: the identifier quote (a String); otherwise brackets. */
    public SqlDialect(Object options) {
        quote = options instanceof String && !((String) options).trim().isEmpty() ? ((String) options).trim() : null;
    }

    /** The dialect of the database of this JDBC connection. */
    public static SqlDialect of(java.sql.Connection connection) throws java.sql.SQLException {
        return new SqlDialect(connection.getMetaData().getIdentifierQuoteString());
    }

    public String quote(String identifier) {
        if (quote != null) {
            return quote + identifier.replace(quote, quote + quote) + quote;
        }
        return "[" + identifier.replace("]", "]]") + "]";
    }
}
