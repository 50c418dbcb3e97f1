package MiraRio;

/**
 * Whether a query needs the navigation properties of its table: NONE, or read INLINE with the rows ($expand).
 */
public enum NodeSupport {
    NONE, INLINE
}
