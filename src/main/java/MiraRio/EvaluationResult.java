package MiraRio;

/**
 * The value a ScalarExpression computed; none() is no value (SQL NULL).
 */
public class EvaluationResult {
    private final Object value;

    public EvaluationResult(Object value) {
        this.value = value;
    }

    public static EvaluationResult none() {
        return new EvaluationResult(null);
    }

    public Object getValue() {
        return value;
    }
}
