package MiraRio;

/**
 * The try keyword's names. The driver's scripts don't use it and the interpreter doesn't run it.
 */
public class TryNode {
    static final TagAliases TAG = new TagAliases("try", "rsb:try", "api:try", "arc:try");
}
