package MiraRio;

import java.util.Vector;

/**
 * The ResponseRow over an item: what an op reads and writes through its session. An item that is not
 * writable (the input item of an op) refuses writes with an ItemReadOnlyException; as ResponseRow's
 * methods throw no checked error, get/set/remove carry it (and any item error) inside an ApiException.
 */
public class FeedItemSettings implements ResponseRow {
    private final RsbItem item;
    private boolean writable = false;
    private java.util.HashMap<String, Integer> columnIndex;

    public FeedItemSettings(RsbItem item) {
        this.item = item;
    }

    public RsbItem getItem() {
        return item;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public boolean isWritable() {
        return writable;
    }

    @Override
    public String get(String name) {
        try {
            return (String) item.getValue(name, -1);
        } catch (DataSourceException ex) {
            throw new ApiException(ex);
        }
    }

    /** The i-th value (from 0) of the attribute. */
    public String get(String name, int i) throws DataSourceException {
        return (String) item.getValue(name, i);
    }

    public int getCount(String name) {
        Vector values = item.getValues(name);
        return values == null ? 0 : values.size();
    }

    @Override
    public void set(String name, String value) {
        try {
            checkWritable();
            item.setValue(name, value, false);
        } catch (DataSourceException ex) {
            throw new ApiException(ex);
        }
    }

    /** Sets the i-th value (from 0) of the attribute. */
    public void set(String name, String value, int i) throws DataSourceException {
        checkWritable();
        item.setValue(name + "#" + (i + 1), value, false);
    }

    /** Removes the attribute; "*" removes them all. */
    @Override
    public void remove(String name) {
        try {
            checkWritable();
            if ("*".equals(name)) {
                item.removeAttributes(null);
            } else {
                item.setValue(name, null, false);
            }
        } catch (DataSourceException ex) {
            throw new ApiException(ex);
        }
    }

    @Override
    public Iterable<String> getKeys() {
        return new java.util.ArrayList<String>(item.getAttributes().keySet());
    }

    @Override
    public java.util.HashMap getColumnCache() {
        return item.getAttributes();
    }

    @Override
    public void setIndexed(boolean indexed) {
        columnIndex = indexed ? new java.util.HashMap<String, Integer>() : null;
    }

    @Override
    public void setColumnIndex(java.util.HashMap<String, Integer> index) {
        if (columnIndex != null) {
            columnIndex = index;
        }
    }

    @Override
    public void setValues(Vector<String> values) {
        if (columnIndex != null) {
            columnIndex.forEach((name, i) -> set(name, values.get(i)));
        }
    }

    private void checkWritable() throws ItemReadOnlyException {
        if (!writable) {
            throw new ItemReadOnlyException();
        }
    }
}
