package MiraRio;

/** Base of the small value classes (error details, keys, MIME parts): cloneable and serializable. */
public class BaseError implements Cloneable, java.io.Serializable {
}
