package MiraRio;

/**
 * Limits of the signed-in Box account.
 */
public class AccountInfo {
    private long maxUploadSize;

    public void reset() {
        maxUploadSize = 0;
    }

    public long getMaxUploadSize() {
        return maxUploadSize;
    }
}
