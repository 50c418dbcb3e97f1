package MiraRio;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of data given in parts (javax.crypto): a random IV, the mode and padding set, and with
 * IncludeIV=true the IV written before the ciphertext.
 */
class CipherEngine {
    private String mode = "CBC";
    private String padding = "PKCS7";
    private byte[] key;
    private boolean includeIV;
    private Cipher cipher;

    void setMode(String mode) {
        this.mode = mode;
    }

    void setPadding(String padding) {
        this.padding = padding;
    }

    void setKey(byte[] key) {
        this.key = key;
    }

    /** A setting "Name=Value"; the one known is IncludeIV. */
    void config(String setting) {
        int eq = setting.indexOf('=');
        if (eq < 0 || !setting.substring(0, eq).trim().equalsIgnoreCase("IncludeIV"))
            throw new ApiException(101, "Unknown setting: " + setting);
        includeIV = Boolean.parseBoolean(setting.substring(eq + 1).trim());
    }

    /** Encrypts the next part of the data; the last part also gets the padding. */
    byte[] transform(byte[] data, boolean last) {
        try {
            byte[] head = new byte[0];
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/" + mode + "/" + ("PKCS7".equalsIgnoreCase(padding) ? "PKCS5Padding" : "NoPadding"));
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                if (includeIV)
                    head = iv;
            }
            byte[] body = last ? cipher.doFinal(data) : cipher.update(data);
            byte[] out = new byte[head.length + (body == null ? 0 : body.length)];
            System.arraycopy(head, 0, out, 0, head.length);
            if (body != null)
                System.arraycopy(body, 0, out, head.length, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new ApiException(e);
        }
    }
}
