package MiraRio;

/**
 * The join of a table with the next table of the FROM list: its direction.
 */
public class ChildRecord implements DeepCloneable, Cloneable {
    private final JoinDirection direction;

    public ChildRecord(JoinDirection direction) {
        this.direction = direction;
    }

    public JoinDirection getDirection() {
        return direction;
    }

    @Override
    public Object clone() {
        return new ChildRecord(direction);
    }
}
