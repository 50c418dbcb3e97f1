package MiraRio;

import java.util.Comparator;

/**
 * What the conditions of a ConditionMap are merged in: the order of its columns (by name, in any case; one column
 * whatever case it is written in).
 */
public class ExpressionContext {
    public Comparator<? super ColumnRef> getComparator() {
        return Comparator.comparing(ColumnRef::getName, String.CASE_INSENSITIVE_ORDER);
    }
}
