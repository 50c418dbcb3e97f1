package MiraRio;

/**
 * A function of a SELECT item computed on its arguments as text; its result as text.
 */
public interface Formula {
    String evaluate(String[] arguments) throws DataSourceException;
}
