package MiraRio;

/**
 * An object whose clone() copies its parts too (ObjectList clones such items when it is cloned).
 */
public interface DeepCloneable {
    Object clone();
}
