package MiraRio;

import java.io.File;

/**
 * File path helpers.
 */
class PathUtil {
    /** Joins a directory and a relative name with the platform's separator. */
    static String combine(String dir, String name) {
        return new File(dir, name).getPath();
    }
}
