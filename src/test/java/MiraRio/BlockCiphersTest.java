/*
 * Tests the driver's block cipher helpers against a fixed vector and against the JDK's own Cipher:
 * IDEA, triple-DES EDE blocks, a streaming AES-CBC decoder and an encrypting stream. Random inputs
 * are seeded with their length, so every run gets the same bytes.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.HexFormat;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class BlockCiphersTest {
    private static final HexFormat HEX = HexFormat.of();

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    @Test
    public void ideaEncryptsThePublishedVectorAndDecryptsItBack() {
        byte[] key = HEX.parseHex("00010002000300040005000600070008");
        byte[] block = HEX.parseHex("0000000100020003");
        short[] ek = new short[52], dk = new short[52];
        IdeaCipher.expandKey(key, ek);
        IdeaCipher.cryptBlock(block, ek);
        assertEquals("11fbed2b01986de5", HEX.formatHex(block));
        IdeaCipher.generateDecryptKey(key, dk);
        IdeaCipher.cryptBlock(block, dk);
        assertEquals("0000000100020003", HEX.formatHex(block));
    }

    @Test
    public void edeBlockMatchesJdkDesede() throws Exception {
        byte[] key = random(24), plain = random(8), block = plain.clone();
        // The 24-byte key is split into three DES subkeys at offsets 0, 8 and 16, the same layout
        // the JDK's DESede key uses.
        int[] k1 = DesCipher.expandKey(key, 0), k2 = DesCipher.expandKey(key, 8), k3 = DesCipher.expandKey(key, 16);
        Cipher jdk = Cipher.getInstance("DESede/ECB/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        BlockCipher.encryptBlock(block, k1, k2, k3);
        assertArrayEquals(jdk.doFinal(plain), block);
        BlockCipher.decryptBlock(block, k1, k2, k3);
        assertArrayEquals(plain, block);
    }

    @Test
    public void aesDecoderMatchesJdkAesCbc() throws Exception {
        for (int keyLength : new int[] {16, 24, 32}) {
            byte[] key = random(keyLength), iv = random(20), plain = random(64);
            Cipher jdk = Cipher.getInstance("AES/CBC/NoPadding");
            // The IV sits at offset 4 of a 20-byte array, so the decoder must honour the offset
            // and length exactly as IvParameterSpec(iv, 4, 16) does.
            jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 4, 16));
            byte[] encrypted = jdk.doFinal(plain);
            CipherBlockDecoder decoder = new CipherBlockDecoder(key, iv, 4, 16, 16);
            byte[] first = decoder.update(encrypted, 0, 40);
            byte[] rest = decoder.update(encrypted, 40, 24);
            // Feeding 40 bytes yields 32: only the two whole blocks come out, and the 8 leftover
            // bytes are held for the next update.
            assertEquals(32, first.length);
            assertArrayEquals(plain, TlsLabels.concat(first, rest));
        }
    }

    @Test
    public void encryptingStreamGivesIvThenCbcCiphertextTheJdkDecrypts() throws Exception {
        byte[] key = random(16), plain = random(20000);
        byte[] out = new EncryptingInputStream(new ByteArrayInputStream(plain), key).readAllBytes();
        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(out, 0, 16));
        // Worked size: 16 IV bytes plus 20000 padded bytes. Since 20000 % 16 is 0, PKCS5 adds a
        // whole 16-byte block, for 20032 in total.
        assertEquals(16 + 20000 + 16 - 20000 % 16, out.length);
        assertArrayEquals(plain, jdk.doFinal(out, 16, out.length - 16));
    }
}
