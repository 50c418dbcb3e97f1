/*
 * Immutable holder that pairs a TableOwner with a primary and a secondary Table, each set once by
 * the constructor.
 */
package MiraRio;

public final class ConnectionTables
{
    private final TableOwner owner;
    private final Table primaryTable;
    private final Table secondaryTable;
    
    /**
     * No argument is checked, so any null passed here is stored and later returned by its getter.
     */
    public ConnectionTables(final TableOwner owner, Table primaryTable, Table secondaryTable) {
		this.owner = owner;
		this.primaryTable = primaryTable;
		this.secondaryTable = secondaryTable;
	}
    
    public Table getPrimaryTable() {
        return this.primaryTable;
    }
    
    public Table getSecondaryTable() {
        return this.secondaryTable;
    }
    
    public TableOwner getOwner() {
        return this.owner;
    }
}
