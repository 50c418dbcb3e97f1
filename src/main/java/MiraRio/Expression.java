package MiraRio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The values a WHERE leaves to one column, as the ConditionMap merges them: the union of ranges (PredicateGroup).
 * Conditions ANDed intersect their ranges; conditions ORed unite them, and a column that one side of an OR doesn't
 * limit is not limited (the expression is dropped: null).
 */
public class Expression implements Iterable<PredicateGroup> {
    private final ColumnRef column;
    private final List<PredicateGroup> groups;

    public Expression(ColumnRef column, List<PredicateGroup> groups) {
        this.column = column;
        this.groups = groups;
    }

    public ColumnRef getColumn() {
        return column;
    }

    public Expression intersectWith(Expression other, OptimizationMode mode, Environment env, ExpressionContext context) throws Exception {
        if (other == null) {
            return this;
        }
        List<PredicateGroup> both = new ArrayList<PredicateGroup>();
        for (PredicateGroup a : groups) {
            for (PredicateGroup b : other.groups) {
                both.add(a.intersect(b));
            }
        }
        return new Expression(column, both);
    }

    public Expression unionWith(Expression other, OptimizationMode mode, Environment env, ExpressionContext context) throws Exception {
        if (other == null) {
            return null;
        }
        List<PredicateGroup> either = new ArrayList<PredicateGroup>(groups);
        either.addAll(other.groups);
        return new Expression(column, either);
    }

    /** The expression with its values resolved: literal ranges are already. */
    public Expression resolve(OptimizationMode mode, Environment env, ExpressionContext context) throws Exception {
        return this;
    }

    @Override
    public Iterator<PredicateGroup> iterator() {
        return groups.iterator();
    }

    public int size() {
        return groups.size();
    }

    /** A range that holds values (its lower and upper value, a CompoundValue); null when none does. */
    public Object satisfies(OptimizationMode mode) {
        for (PredicateGroup g : groups) {
            if (!g.isEmpty()) {
                return new CompoundValue(g.getLower() == null ? null : g.getLower().getValue(), g.getUpper() == null ? null : g.getUpper().getValue());
            }
        }
        return null;
    }
}
