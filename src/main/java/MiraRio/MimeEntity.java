package MiraRio;

/** A MIME body part, which may be nested in another. */
public interface MimeEntity {
    /**
     * The charset of the part's text.
     */
    String getCharset();
}
