package MiraRio;

/**
 * The column change a sync target adapter makes to a table: the settings it is made with (which changes are on).
 */
public class AlterResult {
    private final Table table;
    private final CursorSettings settings;

    public AlterResult(Table table, CursorSettings settings) {
        this.table = table;
        this.settings = settings;
    }

    public Table getTable() {
        return table;
    }

    public CursorSettings getSettings() {
        return settings;
    }
}
