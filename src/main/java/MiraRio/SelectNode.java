package MiraRio;

/**
 * The select keyword's names. The driver's scripts don't use it and the interpreter doesn't run it.
 */
public class SelectNode {
    static final TagAliases TAG = new TagAliases("select", "rsb:select", "api:select", "arc:select");
}
