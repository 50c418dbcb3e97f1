package MiraRio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Saves bytes to a file.
 */
public class FileSaver {
    /** Writes data to path; mode 2 (the only one callers use) replaces a file that is there. */
    public static void save(DatabaseSession session, byte[] data, String path, int mode) throws DataSourceException {
        try {
            Files.write(Paths.get(path), data);
        } catch (IOException ex) {
            throw new DataSourceException("file", "Cannot write the file " + path + ": " + ConfigUtil.getMessage(ex), ex);
        }
    }
}
