package MiraRio;

/**
 * The keys of one direction of a TLS connection and its cipher suite settings.
 */
class ConnectionState {
    CipherSuiteSettings buffer = new CipherSuiteSettings();
    byte[] key;
    byte[] macSecret;
    byte[] iv;

    void writePair(byte[] key, byte[] macSecret) {
        this.key = key;
        this.macSecret = macSecret;
    }

    void writeBytes(byte[] iv) {
        this.iv = iv;
    }

    void writeRaw(byte[] macSecret) {
        this.macSecret = macSecret;
    }

    /** True once the keys are set: records in this direction are protected. */
    boolean isClosed() {
        return key != null;
    }
}
