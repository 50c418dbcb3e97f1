package MiraRio;

/**
 * The keys of one direction of a TLS connection and its cipher suite settings.
 */
class ConnectionState {
    CipherSuiteSettings suiteSettings = new CipherSuiteSettings();
    byte[] key;
    byte[] macSecret;
    byte[] iv;

    /**
     * setKeys replaces the MAC secret too; the IV is set separately.
     */
    void setKeys(byte[] key, byte[] macSecret) {
        this.key = key;
        this.macSecret = macSecret;
    }

    void setIv(byte[] iv) {
        this.iv = iv;
    }

    void setMacSecret(byte[] macSecret) {
        this.macSecret = macSecret;
    }

    /** True once the keys are set: records in this direction are protected. */
    boolean hasKeys() {
        return key != null;
    }
}
