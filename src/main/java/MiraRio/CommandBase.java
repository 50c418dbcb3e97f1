package MiraRio;

/**
 * The base of the interfaces that give commands (CommandSource); it declares nothing.
 */
public interface CommandBase {
}
