package MiraRio;

/**
 * Tells whether a name is the name of one of the columns (in any case).
 */
public class ColumnFilter {
    private final Column[] columns;

    public ColumnFilter(Column[] columns) {
        this.columns = columns;
    }

    public boolean isFiltered(String name) {
        for (Column c : columns) {
            if (ConfigUtil.equalsIgnoreCase(c.getName(), name)) {
                return true;
            }
        }
        return false;
    }
}
