package MiraRio;

/**
 * The scope of one call through a JDBC proxy (try-with-resources around the call to the driver's own object).
 */
public final class Scope implements AutoCloseable {
    public static Scope begin() {
        return new Scope();
    }

    @Override
    public void close() {
    }
}
