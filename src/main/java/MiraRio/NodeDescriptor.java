package MiraRio;

/**
 * Names a kind of keyword node in errors: describe gives the source of an error in an element (its tag name).
 */
public class NodeDescriptor {
    private final String kind;

    public NodeDescriptor(String kind, Object... unused) {
        this.kind = kind;
    }

    public String describe(ScriptElement element) {
        return element == null ? kind : element.getName();
    }
}
