package MiraRio;

/**
 * The each keyword's names. The driver's scripts don't use it and the interpreter doesn't run it.
 */
public class EachNode {
    static final TagAliases TAG = new TagAliases("each", "rsb:each", "api:each", "arc:each");
}
