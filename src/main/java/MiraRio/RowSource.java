package MiraRio;

/**
 * A row a computed column (AbstractColumn) reads its value from.
 */
public interface RowSource {
}
