/*
 * Runs a three-stage DES pass (encrypt, decrypt, encrypt) over one 8-byte block in place, with a
 * matching reverse pass for decryption.
 */
package MiraRio;

public class BlockCipher extends BaseCipher {

    static void encryptBlock(byte[] input, int[] key1, int[] key2, int[] key3) {
        int[] state = new int[2];
        int pos = 0;
        // Packs the first 8 bytes little-endian into two ints, so input shorter than 8 bytes
        // throws. The masks undo Java's sign extension of bytes, which would otherwise set the
        // high bits.
        for (int i = 0; i < 2; ++i)
            state[i] = input[pos++] & 0xFF | input[pos++] << 8 & 0xFF00 | input[pos++] << 16 & 0xFF0000 | input[pos++] << 24 & 0xFF000000;

        // Encrypt with key1, decrypt with key2, encrypt with key3; decryptBlock must apply the
        // inverse steps in reverse key order.
        DesCipher.encryptBlock(state, key1);
        DesCipher.decryptBlock(state, key2);
        DesCipher.encryptBlock(state, key3);

        // Writes the two ints back little-endian over the same 8 bytes, so the caller's array
        // holds the result.
        pos = 0;
        for (int i = 0; i < 2; ++i) {
            input[pos++] = (byte)state[i];
            input[pos++] = (byte)(state[i] >>> 8);
            input[pos++] = (byte)(state[i] >>> 16);
            input[pos++] = (byte)(state[i] >>> 24);
        }
    }

    static void decryptBlock(byte[] input, int[] key1, int[] key2, int[] key3) {
        int[] state = new int[2];
        int pos = 0;
        for (int i = 0; i < 2; ++i)
            state[i] = input[pos++] & 0xFF | input[pos++] << 8 & 0xFF00 | input[pos++] << 16 & 0xFF0000 | input[pos++] << 24 & 0xFF000000;

        // Inverse of encryptBlock: key3 first and key1 last, each step reversed.
        DesCipher.decryptBlock(state, key3);
        DesCipher.encryptBlock(state, key2);
        DesCipher.decryptBlock(state, key1);

        pos = 0;
        for (int i = 0; i < 2; ++i) {
            input[pos++] = (byte)state[i];
            input[pos++] = (byte)(state[i] >>> 8);
            input[pos++] = (byte)(state[i] >>> 16);
            input[pos++] = (byte)(state[i] >>> 24);
        }
    }
}
