/*
 * Holds a server version as separate major and minor numbers.
 */
package MiraRio;

/**
 * A server version: major.minor.
 */
public class VersionNumber {
    public final int major;
    public final int minor;

    public VersionNumber(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }
}
