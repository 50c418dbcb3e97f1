package MiraRio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The values bound to the parameter markers of a statement, in marker order; null where no value was set.
 */
public class Parameters implements Iterable<ParameterValue> {
    private final List<ParameterValue> values;

    public Parameters(List<ParameterValue> values) {
        this.values = new ArrayList<ParameterValue>(values);
    }

    public int size() {
        return values.size();
    }

    public ParameterValue get(int index) {
        return values.get(index);
    }

    @Override
    public Iterator<ParameterValue> iterator() {
        return values.iterator();
    }
}
