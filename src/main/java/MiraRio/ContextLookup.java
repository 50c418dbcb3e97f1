package MiraRio;

/**
 * Finds the value a script names: "attr" on the current item, or "item.attr" on a named item (e.g. "_input.UserId").
 */
public class ContextLookup {
    public static String resolve(FeedWriter writer, String name) throws DataSourceException {
        int dot = name.indexOf('.');
        RsbItem item = dot == -1 ? null : writer.getItem(name.substring(0, dot));
        if (item == null) {
            return (String) writer.getCurrentItem().getValue(name, -1);
        }
        return (String) item.getValue(name.substring(dot + 1), -1);
    }
}
