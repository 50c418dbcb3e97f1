package MiraRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Sorted map from column to predicate, ordered by the context's comparator. A parallel table
 * records the connective of each entry. Entries are added only through putEntry, so both stay in
 * step.
 */
class ConditionMap extends TreeMap<ColumnRef, Expression> {
    private final ExpressionContext context;
    private final Hashtable<ColumnRef, Connective> modes;
   
    public ConditionMap(ColumnRef column, Expression predicate, ExpressionContext context) {
        this(column, predicate, context, Connective.AND);
    }

    public ConditionMap(ColumnRef column, Expression predicate, ExpressionContext context, Connective mode) {
        super(context.getComparator());
        this.context = context;
        modes = new Hashtable<ColumnRef, Connective>();
        putEntry(column, predicate, mode);
    }

    /**
     * Returns the one connective shared by all entries. It is MIXED if any entry is MIXED or two
     * entries differ. An empty map yields AND.
     */
    public Connective getCombinedMode() {
        var result = Connective.NULL;
        for (var column : keySet()) {
            var mode = getMode(column);
            if (mode == Connective.MIXED)
                return Connective.MIXED;
            else if (result == Connective.NULL)
                result = mode;
            else if (result != mode)
                return Connective.MIXED;
        }

        return result == Connective.NULL? Connective.AND: result;
    }

    private Connective getMode(ColumnRef column) {
        return getModeOrDefault(column, Connective.AND);
    }

    private Connective getModeOrDefault(ColumnRef column, Connective defaultValue) {
        return modes.containsKey(column) ? modes.get(column) : defaultValue;
    }

    private void putEntry(ColumnRef column, Expression predicate, Connective mode) {
        put(column, predicate);
        modes.put(column, mode);
    }

    /**
     * NULL acts as identity and equal values are kept. Any other pair gives MIXED: AND with OR is
     * MIXED, NULL with OR is OR.
     */
    private Connective mergeModes(Connective value1, Connective value2) {
        if (value1 == Connective.NULL)
            return value2;
        else if (value2 == Connective.NULL) 
            return value1;

        return value1 == value2 ? value1 : Connective.MIXED; 
    }

    // Implements set intersection for conjunction clauses of logical expressions.
    // Returns all predicates that are members of both the input and the current
    // condition map. If two predicates for the same column name c are present
    // in both maps, then the resulting predicate consists of all values or
    // value ranges that are contained in both predicates, i.e. is the intersection
    // over the two original predicates.
    public ConditionMap intersect(ConditionMap conditions, OptimizationMode mode, Environment env) throws Exception {
        // Only ValuePropagation and Optimized are accepted; any other mode fails the check.
        ArgumentException.check(mode == OptimizationMode.ValuePropagation || mode == OptimizationMode.Optimized);
        ConditionMap result = null;
        for (var column : keySet()) {
            // A column missing from conditions is intersected with null. A null result drops the
            // column from the output.
            var op = get(column).intersectWith(conditions != null && conditions.containsKey(column) ? conditions.get(column) : null, mode, env, context);
            if (op == null)
                continue;

            // The other map's mode falls back to this column's own mode, so a column on one side
            // only keeps its mode.
            var opMode = conditions == null? getMode(column): mergeModes(getMode(column), conditions.getModeOrDefault(column, getMode(column)));
            if (result == null)
                result = new ConditionMap(column, op, context, opMode);
            else
                result.putEntry(column, op, opMode);
        }

        // This pass adds columns that exist only in conditions; shared columns were handled above.
        if (conditions != null) {
            for (var column : conditions.keySet()) {
                if (containsKey(column))
                    continue;

                var op = conditions.get(column).intersectWith(null, mode, env, context);
                if (op == null)
                    continue;

                var opMode = conditions.getMode(column);
                if (result == null)
                    result = new ConditionMap(column, op, context, opMode);
                else
                    result.putEntry(column, op, opMode);
            }
        }

        // Null when no column survives, so callers must handle a null map.
        return result;
    }

    // Implements set union for disjunctive clauses of logical expressions:
    // Returns all predicates that are members of either the input or of the
    // current condition map. If two predicates for the same column name c are 
    // present in both maps, then their union will be included in the output.
    public ConditionMap union(ConditionMap conditions, OptimizationMode mode, Environment env) throws Exception {
        ArgumentException.check(mode == OptimizationMode.ValuePropagation || mode == OptimizationMode.Optimized);
        ConditionMap result = null;
        for (var column: keySet()) {
            var ex = get(column);
            var op = ex.unionWith(conditions != null && conditions.containsKey(column) ? conditions.get(column) : null, mode, env, context);
            if (op == null)
                continue;

            // A shared column is merged with AND and a one-sided column with OR. For example, AND
            // on both sides stays AND, OR on both sides becomes MIXED, and a one-sided AND becomes
            // MIXED.
            var opMode = conditions != null && conditions.containsKey(column) ? 
                mergeModes(Connective.AND, mergeModes(getMode(column), conditions.getMode(column))) : mergeModes(Connective.OR, getMode(column));

            if (result == null)
                result = new ConditionMap(column, op, context, opMode);
            else
                result.putEntry(column, op, opMode);
        }

        if (conditions != null) {
            for (var column : conditions.keySet()) {
                if (containsKey(column))
                    continue;

                var ex = conditions.get(column);
                var opMode = mergeModes(Connective.OR, conditions.getMode(column));
                var op = ex.unionWith(null, mode, env, context);
                if (op == null) 
                    continue;

                if (result == null)
                    result = new ConditionMap(column, op, context, opMode);
                else
                    result.putEntry(column, op, opMode);
            }
        }
        return result;
    }

    /**
     * Resolves each predicate and keeps its mode. Entries that resolve to null are dropped, and
     * the result is null if none remain.
     */
    public ConditionMap evaluate(OptimizationMode mode, Environment env) throws Exception {
        ConditionMap result = null;
        for (var column : keySet()) {
            var op = get(column).resolve(mode, env, context);
            if (op == null)
                continue;

            var opMode = getMode(column);
            if (result == null)
                result = new ConditionMap(column, op, context, opMode);
            else
                result.putEntry(column, op, opMode);
        }
        return result;
    }

    /**
     * Sets the index on every column reference of this table, both the entry's own column and
     * those inside its predicate groups.
     */
    public void updateColumnIndex(Table table, int index) throws Exception {
        for (var value : values()) {
            var column = value.getColumn();
            if (ExpressionUtil.sameName(column.getTableName(), table.getName())) 
                column.setIndex(index);

            Iterator iterator = value.iterator();
            while (iterator.hasNext()) {
                // Each element of the raw iterator is cast to PredicateGroup, so any other element
                // type throws ClassCastException.
                for (var term: (PredicateGroup) iterator.next()) {
                    var columnRef = term.getColumnRef();
                    if (ExpressionUtil.sameName(columnRef.getTableName(), table.getName())) 
                        columnRef.setIndex(index);
                }
            }
        }
    }

    // Removes all entries in this map that can be statically verified to map
    // to an empty value set (i.e. the empty set), returning this.
    // If all entries need to be removed, the this operator returns null.
    public ConditionMap removeUnsatisfied(OptimizationMode mode) {
        // Only non-empty predicates whose satisfies returns null are removed. Keys are collected
        // first, because removing while iterating keySet would throw
        // ConcurrentModificationException.
        List<ColumnRef> list = null;
        for (var column : keySet()) {
            var predicate = get(column);
            if (predicate.size() > 0 && predicate.satisfies(mode) == null) {
                if (list == null)
                    list = new ArrayList<ColumnRef>();
                list.add(column);
            }
        }

        if (list == null)
            return this; 

        // If every entry is unsatisfiable, the map is left untouched and null is returned.
        if (list.size() == size()) 
            return null;

        for (var column : list)
            remove(column);

        return this;
    }

    public ExpressionContext getContext() {
        return context;
    }

    enum Connective {
        AND,
        OR,
        MIXED, 
        NULL
    }
}
