package MiraRio;

/**
 * Where a ScalarFunction is evaluated: the ExecutionContext of the query.
 */
public interface EvaluationContext {
}
