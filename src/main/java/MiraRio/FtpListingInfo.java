package MiraRio;

/**
 * What an FTP server shows in a LIST reply for the owner, group and mode of its files and directories.
 */
interface FtpListingInfo {
    String getOwner();

    String getGroup();

    /** Mode column for a file, e.g. "-rw-r--r--". */
    String getFilePermissions();

    /** Mode column for a directory, e.g. "drwxr-xr-x". */
    String getDirectoryPermissions();
}
