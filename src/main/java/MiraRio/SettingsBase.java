package MiraRio;

/**
 * The settings of a sync job: its conversion context, the options it supports, its flags (bits of the changes
 * it may make, e.g. 16 column size and 32 column type alterations) and its mode.
 */
public class SettingsBase extends ConversionContext {
    protected int options;
    public int flags;
    public int mode;

    /** Sets the supported options and the flags; with keep, adds them to those set before. */
    public void setOption(int options, int flags, boolean keep) {
        this.options = keep ? this.options | options : options;
        this.flags = keep ? this.flags | flags : flags;
    }

    public boolean supports(int option) {
        return (options & option) != 0;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
