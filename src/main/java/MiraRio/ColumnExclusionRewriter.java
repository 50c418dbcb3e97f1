package MiraRio;

/**
 * Takes the named columns (such as CatalogName or SchemaName) out of a SELECT's select list.
 */
public class ColumnExclusionRewriter {
    private final String[] excluded;

    public ColumnExclusionRewriter(String[] excluded) {
        this.excluded = excluded;
    }

    public void apply(Query query) {
        QueryNode select = query.getSelect();
        if (select != null) {
            select.getColumns().removeIf(c -> ConfigUtil.contains(excluded, c.getName(), true));
        }
    }
}
