package MiraRio;

import java.util.ArrayList;
import java.util.Map;

/**
 * Names the parent joins of the child tables of a connection: a child table whose rows are read per parent (its href
 * holds the parent's id) reads the parent table's ids and makes one request for each, the id in its key column
 * (Relation: child column, parent table, parent column). The provider's resolver overrides resolveRelations; it sees
 * the connection's properties and the query's WHERE (criteria).
 */
public abstract class RelationResolver {
    protected final JdbcConnection connection;
    protected final Session session;
    protected boolean resolvesRelations;
    protected Map<String, String> properties;
    /**
     * Starts as an empty WHERE, so hasColumn has an answer even before the first getRelations
     * call.
     */
    protected Criteria criteria = new Criteria(null);

    protected RelationResolver(JdbcConnection connection, Session session) {
        this.connection = connection;
        this.session = session;
        this.properties = connection.getProperties();
    }

    /** The parent joins of the table for a query with this WHERE; none when the resolver resolves none. */
    public ArrayList<Relation> getRelations(String childTableName, ColumnExpression where) throws DataSourceException {
        // Replaced on every call, so resolveRelations sees the WHERE of the current query and
        // never one left from an earlier call.
        criteria = new Criteria(where);
        // Each call returns a new list, even when no joins are resolved.
        return resolvesRelations ? resolveRelations(childTableName) : new ArrayList<Relation>();
    }

    /**
     * The default finds no parent joins. A provider overrides this and may consult criteria and
     * properties.
     */
    public ArrayList<Relation> resolveRelations(String childTableName) throws DataSourceException {
        return new ArrayList<Relation>();
    }

    /** A parent join: the child table's column that holds the parent table's column. */
    public static class Relation {
        private final String childColumn, parentTable, parentColumn;

        public Relation(String childColumn, String parentTable, String parentColumn) {
            this.childColumn = childColumn;
            this.parentTable = parentTable;
            this.parentColumn = parentColumn;
        }

        public String getChildColumn() {
            return childColumn;
        }

        public String getParentTable() {
            return parentTable;
        }

        public String getParentColumn() {
            return parentColumn;
        }
    }

    /** The WHERE of the query: which columns it gives a value (column = value, as the request can select by it). */
    public static class Criteria {
        private final ColumnExpression where;

        public Criteria(ColumnExpression where) {
            this.where = where;
        }

        /** The WHERE gives the column (in any case) a value. */
        public boolean hasColumn(String name) {
            // True only when a value is found for the column, which is the case in which a child
            // request can select by it.
            return SettingsParser.getFilterValue(where, name) != null;
        }
    }
}
