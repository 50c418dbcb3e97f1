package MiraRio;

/** Severities of an ebMS error, as the eb:Error severity attribute writes them. */
class SeverityLevels {
    private static final String[] LABELS = {"warning", "failure"};

    static String toLabel(int severity) {
        return severity >= 0 && severity < LABELS.length ? LABELS[severity] : String.valueOf(severity);
    }
}
