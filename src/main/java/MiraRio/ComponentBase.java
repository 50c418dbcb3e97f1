package MiraRio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the components: named settings through config("Name[=Value]"), the process-wide FIPS flag, the input
 * source, and data handed on as progress events.
 */
public abstract class ComponentBase {
    protected static final byte[] defaultBuffer = new byte[0];
    protected static final char separator = File.separatorChar;
    protected static boolean fipsCompliant = false;

    protected ComponentOwner owner;
    /** The parent, when it is a ProgressListener, hears the data written as progress events. */
    protected ProgressListener progressSink;
    protected boolean progressFlag;
    protected InputStream source;
    /** 2 while the component is busy. */
    protected int state;
    private final Map<String, String> settings = new HashMap<String, String>();

    protected ComponentBase(Object parent) {
        if (parent instanceof ProgressListener) {
            progressSink = (ProgressListener) parent;
        }
    }

    /** Reads ("Name") or writes ("Name=Value") a named setting. */
    public String config(String text) throws ApiException {
        return handleConfig(new ConfigSetting(text));
    }

    /** UseFIPSCompliantAPI is the base's own setting; others that a component does not know itself are kept by name. */
    protected String handleConfig(ConfigSetting setting) throws ApiException {
        if (setting.isNamed("UseFIPSCompliantAPI")) {
            if (setting.isGet()) {
                return "" + fipsCompliant;
            }
            fipsCompliant = setting.getBoolean();
            return "";
        }
        String key = setting.getName().toLowerCase();
        if (setting.isGet()) {
            return settings.getOrDefault(key, "");
        }
        settings.put(key, setting.getString());
        return "";
    }

    public boolean getWriteToProgressEvent() {
        return progressFlag;
    }

    public void setWriteToProgressEvent(boolean value) {
        progressFlag = value;
    }

    protected void fail(int code, String message) throws ApiException {
        throw new ApiException(code, message);
    }

    /** Gives a path the separators of this system. */
    protected String normalizePath(String path) {
        return path.replace('\\', '/').replace('/', separator);
    }

    public void setStringSource(String text) throws ApiException {
        source = new ByteArrayInputStream(ConfigUtil.toBytes(text));
    }

    protected void closeStream() {
    }

    /** Hands the first length bytes of data to the sink as a progress event when toEvent is set. */
    protected void writeData(byte[] data, int length, ProgressListener sink, boolean toEvent) {
        if (toEvent && sink != null) {
            sink.onProgress(0, null, Arrays.copyOf(data, length));
        }
    }

    /** Resets the base's per-operation state before a new operation; the base keeps none. */
    protected void initDefaults(boolean all) {
    }
}
