package MiraRio;

/** File path helpers. */
public class PathUtil {
    /** The name inside the directory; the name alone when the directory is empty. */
    public static String combine(String dir, String name) {
        return ConfigUtil.isNullOrEmpty(dir) ? name : new java.io.File(dir, name).getPath();
    }
}
