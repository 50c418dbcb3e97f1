package MiraRio;

/** Base of the MIME part collections. */
class MimeBase {
}
