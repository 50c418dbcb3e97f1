package MiraRio;

/** A PartListener told when a part starts to be saved; throwing ApiException refuses the part. */
public interface AttachmentListener extends PartListener {
    void onPartStarted(String name, String contentType, boolean filenameMissing, boolean nameChanged,
            boolean renamedForDuplicate) throws ApiException;
}
