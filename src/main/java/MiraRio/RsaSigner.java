package MiraRio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signs text with RSA-SHA1 by the private key of a Java key store entry (the OAuth 1.0a RSA-SHA1 signature).
 * Input format 0 is the only one used: the input is text, signed as UTF-8. Key password "*" is the store's password.
 */
public class RsaSigner {
    private String input;
    private int inputFormat;
    private String keyStoreFile;
    private String keyStoreAlias;
    private String keyStorePassword;
    private String keyPassword;
    private byte[] signature;

    public void setInput(String input) {
        this.input = input;
    }

    public void setInputFormat(int inputFormat) {
        this.inputFormat = inputFormat;
    }

    /** Forgets the last signature. */
    public void prepare() {
        signature = null;
    }

    public void setKeyStoreFile(String file) {
        this.keyStoreFile = file;
    }

    public void setKeyStoreAlias(String alias) {
        this.keyStoreAlias = alias;
    }

    public void setKeyStorePassword(String password) {
        this.keyStorePassword = password;
    }

    public void setKeyPassword(String password) {
        this.keyPassword = password;
    }

    public void sign() throws DataSourceException {
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(in, keyStorePassword.toCharArray());
            String password = "*".equals(keyPassword) ? keyStorePassword : keyPassword;
            Signature rsa = Signature.getInstance("SHA1withRSA");
            rsa.initSign((PrivateKey) store.getKey(keyStoreAlias, password.toCharArray()));
            rsa.update(ConfigUtil.toBytes(input));
            signature = rsa.sign();
        } catch (IOException | GeneralSecurityException e) {
            throw new DataSourceException("RsaSigner", ConfigUtil.getMessage(e), e);
        }
    }

    public byte[] getSignature() {
        return signature;
    }
}
