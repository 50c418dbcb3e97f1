package MiraRio;

/**
 * The settings a sync job reads a source cursor with: those of SettingsBase, the column that tracks the last change
 * (its largest value is where the next run starts) and the target columns (none: all).
 */
public class CursorSettings extends SettingsBase {
    public String trackingColumn;
    public String[] targetColumns;

    public CursorSettings copy() {
        CursorSettings copy = new CursorSettings();
        copy.datePattern = datePattern;
        copy.formatContext = formatContext;
        copy.setOption(options, flags, false);
        copy.mode = mode;
        copy.trackingColumn = trackingColumn;
        copy.targetColumns = targetColumns == null ? null : targetColumns.clone();
        return copy;
    }
}
