package MiraRio;

/**
 * The list of values of IN (a, b, ...).
 */
public class ExpressionList extends Row2 {
    private ObjectList<Row2> items = new ObjectList<Row2>();

    public ObjectList<Row2> getItems() {
        return items;
    }

    @Override
    protected void addChild(Row2 child) {
        items.add(child);
    }

    @Override
    public Object clone() {
        ExpressionList copy = (ExpressionList) super.clone();
        copy.items = (ObjectList<Row2>) items.clone();
        return copy;
    }
}
