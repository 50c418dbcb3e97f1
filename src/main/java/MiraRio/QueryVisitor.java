/*
 * Callbacks for each kind of part of a parsed statement; the two defaults send a FilterNode to
 * visitExpr and a WrappedSelect's inner select to visitStatement.
 */
package MiraRio;

/**
 * Walks the parts of a parsed statement (Statement2.accept).
 */
public interface QueryVisitor {
    void visitColumn(QueryColumn column) throws DataSourceException;

    void visitExpr(Condition expr) throws DataSourceException;

    void visitOther(SqlFragment other) throws DataSourceException;

    void visitTable(Table table) throws DataSourceException;

    void visitStatement(Statement2 statement) throws DataSourceException;

    default void visit(FilterNode node) throws DataSourceException {
        visitExpr(node);
    }

    /**
     * An implementer that overrides only visitStatement still reaches the select a WrappedSelect
     * holds.
     */
    default void visit(WrappedSelect select) throws DataSourceException {
        visitStatement(select.getSelect());
    }
}
