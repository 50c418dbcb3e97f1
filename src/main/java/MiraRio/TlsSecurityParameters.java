/*
 * Holds the negotiated state of one TLS or SSL connection (version, cipher suite, randoms,
 * secrets, certificates and two ConnectionState slots) and the operations that depend on it.
 * isClient decides which slot serves which direction. For a client, currentState carries read
 * material and pendingState write material; for a server the two are swapped. getCipherState, the
 * key, IV and MAC setters and the encryption checks all follow that split. hashAlgorithm drives
 * both hashHandshake and computePrf; until selectHashAlgorithm sets it, the default 0 selects the
 * MD5SHA1 hash and the TLS 1.0 PRF. Signing and encryption go through an injected RandomSource
 * when one was set, otherwise through the local or peer certificate.
 */
package MiraRio;

public class TlsSecurityParameters {

    public boolean isClient = true;
    public boolean isSecureRenegotiation = false;
    public int[] namedCurves = null;
    public short protocolVersion;
    public short cipherSuite;
    public byte[] sessionHash;
    public byte[] verifyData;
    public byte[] sessionId;
    public byte[] sessionTicket;
    public Certificate peerCertificate = null;
    /**
     * 0, 1 and 2 select MD5SHA1, SHA256 and SHA384 in hashHandshake. computePrf maps 1 and 2 to
     * the SHA-256 and SHA-384 PRFs and treats every other value as TLS 1.0.
     */
    public int hashAlgorithm = 0;
    public Certificate localCertificate;
    private RandomSource randomSource;
    /**
     * Set only by setRicandomSource or copyFrom; when true, signPayload and encryptHash use
     * randomSource instead of the certificates.
     */
    private boolean hasRandomSource = false;
    public TlsSession tlsSession;
    public ConnectionState currentState = new ConnectionState();
    public ConnectionState pendingState = new ConnectionState();
    public byte[] clientRandom;
    public byte[] serverRandom;
    public byte[] clientWriteMac;
    public byte[] serverWriteMac;
    public byte[] clientWriteKey;
    public byte[] serverWriteKey;
    public byte[] clientWriteIv;
    public byte[] serverWriteIv;
    public byte[] keyBlock;
    public byte[] preMasterSecret;
    public byte[] masterSecret;
    public byte[] sessionKeys;
    public int macLength;
    public byte[] pskIdentity;
    public int recordSizeLimit;
    public boolean isExtendedMasterSecret;
    public int ticketLifetime;
    public byte[] pskBinder;

    /**
     * Process-wide generator created once by getSecureRandom. The volatile flag lets the unlocked
     * first check see a fully published generator.
     */
    private static RandomSource randomGenerator;
    private static Object lock = new Object();
    private static volatile boolean randomInitialized = false;

    public boolean isSsl3() {
        return protocolVersion == 768;
    }

    public boolean isTls10OrLater() {
        // protocolVersion is a signed short, so a code above 32767 is stored negative and fails
        // the >= test. Masking with 0xffff restores the unsigned value so that code can still
        // match.
        return protocolVersion >= 769 || (protocolVersion & 0xffff) == 65277;
    }

    public boolean isTls11OrLater() {
        // 65277 is the DTLS 1.2 version code
        return protocolVersion >= 770 || (protocolVersion & 0xffff) == 65277;
    }

    public boolean isTls12() {
        return protocolVersion == 771;
    }

    public boolean isTls13() {
        return isTls13Version(protocolVersion);
    }

    /**
     * isRead == isClient holds for a client read or a server write; those two cases use
     * currentState and the other two use pendingState.
     */
    public CipherSuiteSettings getCipherState(boolean isRead) {
        return isRead == isClient ? currentState.suiteSettings : pendingState.suiteSettings;
    }

    public boolean isOutboundEncrypted() {
        // Outbound is pendingState for a client and currentState for a server, the same split the
        // key setters use.
        return (isClient ? pendingState : currentState).hasKeys();
    }

    public boolean isInboundEncrypted() {
        return (isClient ? currentState : pendingState).hasKeys();
    }

    public void setRandomSource(RandomSource randomSource) {
        this.randomSource = randomSource;
        hasRandomSource = true;
    }

    /**
     * The session limit wins, then a fixed 512 for legacy mode, else the certificate size. If the
     * certificate lookup throws (for example on a null certificate), the exception is dropped and
     * 0 is returned.
     */
    public int getFragmentLimit() {
        if (tlsSession != null)
            return tlsSession.getLimit();
        if (isLegacyVersion())
            return 1 << 9;

        int maxSize = 0;
        try {
            maxSize = isClient? peerCertificate.getSize(): localCertificate.getSize();
        }
        catch (Exception e) {
        }
        return maxSize;
    }

    public void setWriteKeys(byte[] keys, byte[] macSecrets) throws StreamException {
        // A client stores its write keys in pendingState and a server in currentState, matching
        // getCipherState.
        if (isClient)
            pendingState.setKeys(keys, macSecrets);
        else
            currentState.setKeys(keys, macSecrets);
    }

    public void setReadKeys(byte[] keys, byte[] macSecrets) throws StreamException {
        if (isClient)
            currentState.setKeys(keys, macSecrets);
        else
            pendingState.setKeys(keys, macSecrets);
    }

    public void setIvs(byte[] writeIv, byte[] readIv) throws StreamException {
        // Each role's read IV goes to the slot it reads from and its write IV to the slot it
        // writes from, as with the keys.
        if (isClient) { 
            currentState.setIv(readIv);
            pendingState.setIv(writeIv);
        }
        else {
            currentState.setIv(writeIv);
            pendingState.setIv(readIv);
        }
    }

    public void setMacSecrets(byte[] writeMacSecret, byte[] readMacSecret) throws StreamException {
        if (isClient) {
            currentState.setMacSecret(readMacSecret);
            pendingState.setMacSecret(writeMacSecret);
        }
        else {
            currentState.setMacSecret(writeMacSecret);
            pendingState.setMacSecret(readMacSecret);
        }
    }

    public static boolean isTls13Version(int version) {
        return version == 772;
    }

    public void selectHashAlgorithm() {
        hashAlgorithm = currentState.suiteSettings.selectHash(protocolVersion);
    }

    public byte[] hashHandshake(byte[] input) throws StreamException {
        byte[] result = null;
        switch (hashAlgorithm) {
        case 0:
            result = CryptoProvider.hash("MD5SHA1", input);
            break;
        case 1:
            result = CryptoProvider.hash("SHA256", input);
            break;
        case 2:
            result = CryptoProvider.hash("SHA384", input);
            break;
        default:
            // Any hashAlgorithm outside 0 to 2 throws ApiException, so
            // computeCertificateVerifyHash fails the same way.
            throw new ApiException(276, "Unsupported TLS version.");
        }
        return result;
    }

    public byte[] computeCertificateVerifyHash(byte[] messages, boolean useLocalContext) throws StreamException {
        byte[] hashValue = hashHandshake(messages);
        ByteAccumulator stream = new ByteAccumulator();
        // Builds the TLS 1.3 CertificateVerify content: 64 bytes of 0x20, a context label, a zero
        // separator byte, then the handshake hash.
        for (int i = 0; i < 64; ++i)
            stream.write(32);

        // useLocalContext picks the label of this endpoint's own role. A client signing its own
        // message uses the client label; a client checking the server's message uses the server
        // label.
        if (isClient) {
            if (useLocalContext)
                stream.writeBytes(TlsLabels.CLIENT_VERIFY_LABEL);
            else
                stream.writeBytes(TlsLabels.SERVER_VERIFY_LABEL);
        }
        else {
            if (useLocalContext)
                stream.writeBytes(TlsLabels.SERVER_VERIFY_LABEL);
            else 
                stream.writeBytes(TlsLabels.CLIENT_VERIFY_LABEL);
        }

        stream.write(0);
        stream.writeBytes(hashValue);

        return stream.toBytes();
    }

    public byte[] getFinishedLabel(boolean isLocal) {
        // isLocal returns the label for this endpoint's own role, otherwise the peer's; SSL3 has a
        // separate label set.
        if (isLocal) {
            if (isSsl3())
                return isClient ? TlsLabels.CLIENT_FINISHED_SSL3 : TlsLabels.SERVER_FINISHED_SSL3;
            else 
                return isClient ? TlsLabels.CLIENT_FINISHED : TlsLabels.SERVER_FINISHED;
        }
        else
        {
            if (isSsl3())
                return isClient ? TlsLabels.SERVER_FINISHED_SSL3 : TlsLabels.CLIENT_FINISHED_SSL3;
            else 
                return isClient ? TlsLabels.SERVER_FINISHED : TlsLabels.CLIENT_FINISHED;
        }
    }

    /**
     * Copies only session-level negotiated fields, by reference, so arrays and certificates are
     * shared with source. Randoms, keys, secrets and both ConnectionState slots stay as they were.
     */
    public void copyFrom(TlsSecurityParameters source) {
        sessionId = source.sessionId;
        cipherSuite = source.cipherSuite;
        isSecureRenegotiation = source.isSecureRenegotiation;
        namedCurves = source.namedCurves;
        verifyData = source.verifyData;
        randomSource = source.randomSource;
        hasRandomSource = source.hasRandomSource;
        localCertificate = source.localCertificate;
        peerCertificate = source.peerCertificate;
        protocolVersion = source.protocolVersion;
        sessionTicket = source.sessionTicket;
        sessionHash = source.sessionHash;
        hashAlgorithm = source.hashAlgorithm;
    }

    public boolean isLegacyVersion() {
        boolean result = false;
        // False whenever the suite settings report unsupported. Otherwise it is true with no local
        // certificate, or when the certificate size exceeds 512 (size 1024 gives true, 512 gives
        // false).
        if (currentState.suiteSettings.isSupported()) {
            if (localCertificate != null) 
                result = localCertificate.getSize() > (1 << 9);
            else
                result = true;
        }

        return result;
    }

    public static RandomSource getSecureRandom() throws StreamException {
        // Double-checked locking: the second test inside the lock keeps two racing threads from
        // both creating a generator.
        if (!randomInitialized) {
            synchronized (lock) {
                if (!randomInitialized) {
                    randomGenerator = CryptoProvider.createRandomSource(1 << 9);
                    randomInitialized = true;
                }
            }
        }
        return randomGenerator;
    }

    public byte[] computePrf(byte[] secret, byte[] label, byte[] seed, int length) throws Exception {
        byte[] labelSeed = seed;
        // With an empty label the seed is passed on unchanged instead of being concatenated.
        if (label.length > 0)
            labelSeed = TlsLabels.concat(label, seed);
        
        return computePrf(secret, labelSeed, length);
    }

    public byte[] computePrf(byte[] secret, byte[] labelSeed, int length) throws Exception {
        byte[] result = null;

        // The SSL3 test takes priority over hashAlgorithm. Value 0 or any unknown value falls
        // through to the TLS 1.0 PRF.
        if (isSsl3()) 
            result = TlsPrf.computeSsl3Prf(secret, labelSeed, length);
        else if (hashAlgorithm == 1)
            result = TlsPrf.computeTls12Sha256Prf(secret, labelSeed, length);
        else if (hashAlgorithm == 2)
            result = TlsPrf.computeTls12Sha384Prf(secret, labelSeed, length);
        else
            result = TlsPrf.computeTls10Prf(secret, labelSeed, length);

        return result;
    }

    public byte[] signPayload(byte[] input) throws Exception {
        // Each call builds a fresh CryptoProvider bound to the injected random source rather than
        // reusing one.
        if (hasRandomSource) {
            CryptoProvider coder = new CryptoProvider();
            coder.setRandomSource(randomSource);
            return coder.sign(input);
        }
        else
            return SignatureUtil.signWithCertificate(localCertificate, input);
    }

    public byte[] encryptHash(byte[] input) throws Exception {
        if (hasRandomSource) {
            CryptoProvider coder = new CryptoProvider();
            coder.setRandomSource(randomSource);
            return coder.encrypt(input);
        }
        else
            return SignatureUtil.encryptWithCertificate(peerCertificate, input);
    }

    public boolean verifySignature(byte[] data, byte[] hash, String algorithm, boolean isEcdsa) throws Exception {
        return SignatureUtil.verifyWithCertificate(peerCertificate, hash, data, algorithm, isEcdsa, -1, true);
    }

    public byte[] signWithAlgorithm(byte[] hash, String algorithm, boolean isEcdsa) throws StreamException {
        return SignatureUtil.signWithCertificateAlgorithm(localCertificate, hash, algorithm, isEcdsa, true, 1);
    }

    public static byte[] stripLeadingZero(byte[] input) {
        // Drops at most one leading zero byte, so {0,0,5} becomes {0,5}. Other input comes back as
        // the same array, and an empty array throws ArrayIndexOutOfBoundsException.
        if (input[0] == 0) {
            byte[] arr = new byte[input.length - 1];
            System.arraycopy(input, 1, arr, 0, arr.length);
            return arr;
        }
        return input;
    }

    /**
     * Returns false outside TLS 1.3 even for the listed scheme codes.
     */
    public boolean isRsaPssSignatureScheme(int sigAlg) {
        // rsa_pss_rsae_sha256, rsa_pss_rsae_sha384, rsa_pss_rsae_sha512
        return isTls13()
            && (sigAlg == 2052
                || sigAlg == 2053
                || sigAlg == 2054);
    }
}
