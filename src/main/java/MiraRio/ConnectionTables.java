package MiraRio;

public final class ConnectionTables
{
    private final TableOwner owner;
    private final TableReference primaryTable;
    private final TableReference secondaryTable;
    
    public ConnectionTables(final TableOwner owner, TableReference primaryTable, TableReference secondaryTable) {
		this.owner = owner;
		this.primaryTable = primaryTable;
		this.secondaryTable = secondaryTable;
	}
    
    public TableReference getPrimaryTable() {
        return this.primaryTable;
    }
    
    public TableReference getSecondaryTable() {
        return this.secondaryTable;
    }
    
    public TableOwner getOwner() {
        return this.owner;
    }
}
