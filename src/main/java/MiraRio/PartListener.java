package MiraRio;

/** Receives the events of a MIME part being saved (MimePartWriter). */
public interface PartListener {
}
