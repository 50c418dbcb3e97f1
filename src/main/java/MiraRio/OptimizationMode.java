package MiraRio;

/**
 * How a ConditionMap merges conditions: ValuePropagation when values are carried into a query, Optimized when a
 * query is planned. Both merge the ranges of values the same way.
 */
public enum OptimizationMode {
    ValuePropagation, Optimized
}
