package MiraRio;

/**
 * A resumable TLS session: the record size limit it agreed.
 */
class TlsSession {
    private final int limit;

    TlsSession(int limit) {
        this.limit = limit;
    }

    int getLimit() {
        return limit;
    }
}
