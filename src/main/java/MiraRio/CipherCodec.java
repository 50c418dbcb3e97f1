/*
 * AES decryption support. The static block builds the S-box and its inverse from GF(2^8)
 * arithmetic, and expandKey turns a key into round keys for both directions. decryptBlock then
 * runs the inverse rounds on one block, taking the forward schedule w and the round count that
 * expandKey returned. The caller owns and sizes the w, dw and block arrays.
 */
package MiraRio;

/**
 * AES (FIPS-197): key expansion and the inverse cipher.
 */
final class CipherCodec {
    private static final int[] SBOX = new int[256];
    private static final int[] INV_SBOX = new int[256];

    static {
        for (int x = 0; x < 256; x++) {
            int inv = 0;
            // Brute-force multiplicative inverse, the y with x·y = 1; for x 0 the inverse stays 0,
            // as the S-box definition requires.
            for (int y = 1; y < 256 && x != 0; y++)
                if (mul(x, y) == 1)
                    inv = y;
            int s = inv;
            // Affine step: inv is xored with its rotations left by 1 to 4 bits, then with 0x63, so
            // x 0 maps to 0x63.
            for (int i = 1; i < 5; i++)
                s ^= (inv << i | inv >> (8 - i)) & 0xff;
            SBOX[x] = s ^ 0x63;
            INV_SBOX[s ^ 0x63] = x;
        }
    }

    private static int mul(int a, int b) {
        int p = 0;
        // Shift-and-add multiply: when a's top bit shifts out, the xor with 0x11b reduces it
        // modulo x^8+x^4+x^3+x+1.
        for (; b != 0; b >>= 1, a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11b : 0))
            if ((b & 1) != 0)
                p ^= a;
        return p;
    }

    private static int subWord(int w) {
        return SBOX[w >>> 24] << 24 | SBOX[w >>> 16 & 0xff] << 16 | SBOX[w >>> 8 & 0xff] << 8 | SBOX[w & 0xff];
    }

    private static int invMixColumn(int w) {
        int a0 = w >>> 24, a1 = w >>> 16 & 0xff, a2 = w >>> 8 & 0xff, a3 = w & 0xff;
        return (mul(a0, 14) ^ mul(a1, 11) ^ mul(a2, 13) ^ mul(a3, 9)) << 24
            | (mul(a0, 9) ^ mul(a1, 14) ^ mul(a2, 11) ^ mul(a3, 13)) << 16
            | (mul(a0, 13) ^ mul(a1, 9) ^ mul(a2, 14) ^ mul(a3, 11)) << 8
            | (mul(a0, 11) ^ mul(a1, 13) ^ mul(a2, 9) ^ mul(a3, 14));
    }

    /**
     * Expands a 16, 24 or 32 byte key into the round-key words of the cipher (w) and of the equivalent
     * inverse cipher (dw, FIPS-197 5.3.5); returns the number of rounds.
     */
    static int expandKey(byte[] key, int offset, int length, int[] w, int[] dw) {
        // A 16-byte key gives nk 4, 10 rounds and 44 words; 24 bytes give 12 rounds and 52 words;
        // 32 bytes give 14 rounds and 60 words. w and dw must hold total words.
        int nk = length / 4, rounds = nk + 6, total = 4 * (rounds + 1), rcon = 1;
        for (int i = 0; i < total; i++) {
            if (i < nk) {
                int k = offset + 4 * i;
                w[i] = (key[k] & 0xff) << 24 | (key[k + 1] & 0xff) << 16 | (key[k + 2] & 0xff) << 8 | (key[k + 3] & 0xff);
                continue;
            }
            int t = w[i - 1];
            if (i % nk == 0) {
                // Every nk-th word is rotated left one byte, substituted and xored with the round
                // constant, which doubles in the field each time: 1, 2, 4, ..., 0x80, 0x1b.
                t = subWord(t << 8 | t >>> 24) ^ rcon << 24;
                rcon = mul(rcon, 2);
            } else if (nk > 6 && i % nk == 4)
                t = subWord(t);
            w[i] = w[i - nk] ^ t;
        }
        // dw holds the round keys in reverse order, with InvMixColumns applied to all of them
        // except the first and last.
        for (int r = 0; r <= rounds; r++)
            for (int c = 0; c < 4; c++) {
                int v = w[4 * (rounds - r) + c];
                dw[4 * r + c] = r == 0 || r == rounds ? v : invMixColumn(v);
            }
        return rounds;
    }

    /** Decrypts one 16-byte block in place with the cipher's round keys (the inverse cipher, FIPS-197 5.3). */
    static void decryptBlock(byte[] block, int[] w, int rounds) {
        byte[] t = new byte[16];
        addRoundKey(block, w, rounds);
        for (int r = rounds - 1; r >= 0; r--) {
            for (int i = 0; i < 16; i++) // InvShiftRows and InvSubBytes: row i%4 moves right by i%4
                t[i] = (byte) INV_SBOX[block[(i + 16 - 4 * (i % 4)) % 16] & 0xff];
            System.arraycopy(t, 0, block, 0, 16);
            addRoundKey(block, w, r);
            // The last pass, r 0, skips InvMixColumns, as in the final round of the inverse
            // cipher.
            for (int c = 0; c < 4 && r > 0; c++) {
                int v = invMixColumn((block[4 * c] & 0xff) << 24 | (block[4 * c + 1] & 0xff) << 16
                    | (block[4 * c + 2] & 0xff) << 8 | block[4 * c + 3] & 0xff);
                for (int j = 0; j < 4; j++)
                    block[4 * c + j] = (byte) (v >>> (24 - 8 * j));
            }
        }
    }

    private static void addRoundKey(byte[] block, int[] w, int round) {
        for (int i = 0; i < 16; i++)
            block[i] ^= w[4 * round + i / 4] >>> (24 - 8 * (i % 4));
    }
}
