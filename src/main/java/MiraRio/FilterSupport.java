package MiraRio;

/**
 * How far a source supports a condition: NONE or FULL for a filter it builds; a Level and a priority for the
 * condition on a key that selects the source itself (Ultimate: the parent id of a child table).
 */
public class FilterSupport {
    public enum Level { None, Partial, Full, Ultimate }

    public static final FilterSupport NONE = new FilterSupport(Level.None, -1);
    public static final FilterSupport FULL = new FilterSupport(Level.Full, 0);

    private final Level level;
    private final int priority;

    public FilterSupport(Level level, int priority) {
        this.level = level;
        this.priority = priority;
    }

    public Level getLevel() {
        return level;
    }

    public int getPriority() {
        return priority;
    }
}
