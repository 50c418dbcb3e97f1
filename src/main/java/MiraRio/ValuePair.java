package MiraRio;

/**
 * Two values that go together, such as the lower and upper end of a range of values; its kind says which pair it is
 * (1: a CompoundValue).
 */
public class ValuePair {
    private final Object value1, value2;
    private int kind;

    public ValuePair(Object value1, Object value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public Object getFirst() {
        return value1;
    }

    public Object getSecond() {
        return value2;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }
}
