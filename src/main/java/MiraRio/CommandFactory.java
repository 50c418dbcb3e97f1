package MiraRio;

/**
 * The commands a procedure op runs in its session.
 */
public class CommandFactory {
    /** Lists the columns of the tables (the ListColumns op): columnname, tablename, other:iscollection, ... */
    public static Command createColumnLister() {
        // A new loader for each call; ops share none.
        return new AzureAdSchemaLoader();
    }
}
