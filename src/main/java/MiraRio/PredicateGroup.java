package MiraRio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One range of values of a column: its lower and its upper bound (Terms; either may be missing: no bound). "c = v"
 * is the range [v, v]. A range whose lower bound lies above its upper bound holds no value.
 */
public class PredicateGroup implements Iterable<PredicateGroup.Term> {
    private final Term lower, upper;

    public PredicateGroup(Term lower, Term upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public Term getLower() {
        return lower;
    }

    public Term getUpper() {
        return upper;
    }

    /** No value lies in the range. */
    public boolean isEmpty() {
        if (lower == null || upper == null) {
            return false;
        }
        int cmp = TableReader.compare(lower.value, upper.value);
        return cmp > 0 || cmp == 0 && (lower.strict || upper.strict);
    }

    /** The values in both ranges. */
    public PredicateGroup intersect(PredicateGroup other) {
        return new PredicateGroup(tighter(lower, other.lower, 1), tighter(upper, other.upper, -1));
    }

    /** Of two lower (sign 1) or upper (sign -1) bounds, the one that leaves fewer values. */
    private static Term tighter(Term a, Term b, int sign) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        int cmp = TableReader.compare(a.value, b.value) * sign;
        return cmp > 0 || cmp == 0 && a.strict ? a : b;
    }

    @Override
    public Iterator<Term> iterator() {
        List<Term> terms = new ArrayList<Term>();
        if (lower != null) {
            terms.add(lower);
        }
        if (upper != null) {
            terms.add(upper);
        }
        return terms.iterator();
    }

    /** A bound of a range: the column, the value, and whether the value itself is outside (< or >). */
    public static class Term {
        private final ColumnRef column;
        private final Object value;
        private final boolean strict;

        public Term(ColumnRef column, Object value, boolean strict) {
            this.column = column;
            this.value = value;
            this.strict = strict;
        }

        public ColumnRef getColumnRef() {
            return column;
        }

        public Object getValue() {
            return value;
        }

        public boolean isStrict() {
            return strict;
        }
    }
}
