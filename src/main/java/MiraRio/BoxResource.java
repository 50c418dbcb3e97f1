/*
 * Read-only holder of a listed item's client and expiry times and its shared-link download
 * details; no code here sets the fields.
 */
package MiraRio;

/**
 * A file or folder listed from Box.
 */
public class BoxResource {
    /**
     * The text fields start as empty strings, never null, and nothing in this class changes them.
     */
    private String clientCreatedTime = "";
    private String clientModifiedTime = "";
    private String expirationTime = "";
    private String purgeTime = "";
    /**
     * Left at the boolean default, false.
     */
    private boolean sharedLinkCanDownload;
    private String sharedLinkDownloadUrl = "";
    private String sharedLinkExpiration = "";

    public String getClientCreatedTime() {
        return clientCreatedTime;
    }

    public String getClientModifiedTime() {
        return clientModifiedTime;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public String getPurgeTime() {
        return purgeTime;
    }

    public boolean getSharedLinkCanDownload() {
        return sharedLinkCanDownload;
    }

    public String getSharedLinkDownloadUrl() {
        return sharedLinkDownloadUrl;
    }

    public String getSharedLinkExpiration() {
        return sharedLinkExpiration;
    }
}
