package MiraRio;

/**
 * How the SQL the driver writes names things: an identifier in brackets ([name], a ] in it doubled), as the parser reads it.
 */
public class SqlDialect {
    public SqlDialect(Object options) {
    }

    public String quote(String identifier) {
        return "[" + identifier.replace("]", "]]") + "]";
    }
}
