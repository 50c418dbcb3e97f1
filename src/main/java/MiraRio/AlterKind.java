package MiraRio;

/**
 * What an ALTER TABLE statement does to its table.
 */
public enum AlterKind {
    ADD_COLUMN, DROP_COLUMN
}
