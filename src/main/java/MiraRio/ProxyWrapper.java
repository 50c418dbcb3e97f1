package MiraRio;

/**
 * A JDBC proxy around the driver's own object.
 */
public interface ProxyWrapper {
    <T> T getImpl();

    boolean isProxyFor(Class<?> theClass);
}
