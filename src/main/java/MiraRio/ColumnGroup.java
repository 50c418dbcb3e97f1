package MiraRio;

/**
 * A group of the columns of a SELECT list.
 */
public class ColumnGroup {
}
