package MiraRio;

/**
 * Walks the parts of a parsed statement (Statement2.accept).
 */
public interface QueryVisitor {
}
