package MiraRio;

/**
 * DES (FIPS 46-3): the key schedule and the cipher over a block held as two little-endian ints (bytes 0-3, 4-7).
 * A key schedule is 16 round keys of 48 bits, each as two ints of 24 bits.
 */
final class DesCipher {
    private static final byte[] IP = {58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4, 62, 54, 46, 38, 30, 22, 14, 6,
        64, 56, 48, 40, 32, 24, 16, 8, 57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3, 61, 53, 45, 37, 29, 21, 13, 5,
        63, 55, 47, 39, 31, 23, 15, 7};
    private static final byte[] FP = new byte[64];
    private static final byte[] E = {32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16, 17, 16, 17, 18,
        19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1};
    private static final byte[] P = {16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10, 2, 8, 24, 14, 32, 27, 3, 9, 19,
        13, 30, 6, 22, 11, 4, 25};
    private static final byte[] PC1 = {57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35, 27, 19, 11, 3,
        60, 52, 44, 36, 63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4};
    private static final byte[] PC2 = {14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2, 41,
        52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32};
    private static final String SBOXES =
        "E4D12FB83A6C5907" + "0F74E2D1A6CB9538" + "41E8D62BFC973A50" + "FC8249175B3EA06D"
        + "F18E6B34972DC05A" + "3D47F28EC01A69B5" + "0E7BA4D158C6932F" + "D8A13F42B67C05E9"
        + "A09E63F51DC7B428" + "D709346A285ECBF1" + "D6498F30B12C5AE7" + "1AD069874FE3B52C"
        + "7DE3069A1285BC4F" + "D8B56F03472C1AE9" + "A690CB7DF13E5284" + "3F06A1D8945BC72E"
        + "2C417AB6853FD0E9" + "EB2C47D150FA3986" + "421BAD78F9C5630E" + "B8C71E2D6F09A453"
        + "C1AF92680D34E75B" + "AF427C9561DE0B38" + "9EF528C3704A1DB6" + "432C95FABE17608D"
        + "4B2EF08D3C975A61" + "D0B7491AE35C2F86" + "14BDC37EAF680592" + "6BD814A7950FE23C"
        + "D2846FB1A93E50C7" + "1FD8A374C56B0E92" + "7B419CE206ADF358" + "21E74A8DFC90356B";
    private static final int[] SHIFTS = {1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};

    static {
        for (int i = 0; i < 64; i++)
            FP[IP[i] - 1] = (byte) (i + 1);
    }

    /** Bit i of the result (from the top) is bit table[i] (1-based, from the top) of an inBits-bit input. */
    private static long permute(long in, int inBits, byte[] table) {
        long out = 0;
        for (byte t : table)
            out = out << 1 | (in >>> (inBits - t) & 1);
        return out;
    }

    /** The key schedule of an 8-byte DES key. */
    static int[] expandKey(byte[] key, int offset) {
        long k = 0;
        for (int i = 0; i < 8; i++)
            k = k << 8 | (key[offset + i] & 0xff);
        long cd = permute(k, 64, PC1);
        int c = (int) (cd >>> 28), d = (int) (cd & 0xfffffff);
        int[] schedule = new int[32];
        for (int i = 0; i < 16; i++) {
            c = (c << SHIFTS[i] | c >>> (28 - SHIFTS[i])) & 0xfffffff;
            d = (d << SHIFTS[i] | d >>> (28 - SHIFTS[i])) & 0xfffffff;
            long sub = permute((long) c << 28 | d, 56, PC2);
            schedule[2 * i] = (int) (sub >>> 24);
            schedule[2 * i + 1] = (int) (sub & 0xffffff);
        }
        return schedule;
    }

    /** Encrypts the block with the key schedule. */
    static void encryptBlock(int[] state, int[] key) {
        crypt(state, key, false);
    }

    /** Decrypts the block with the key schedule (the round keys in reverse order). */
    static void decryptBlock(int[] state, int[] key) {
        crypt(state, key, true);
    }

    private static void crypt(int[] state, int[] key, boolean reverse) {
        long block = (Integer.reverseBytes(state[0]) & 0xffffffffL) << 32 | (Integer.reverseBytes(state[1]) & 0xffffffffL);
        block = permute(block, 64, IP);
        int l = (int) (block >>> 32), r = (int) block;
        for (int i = 0; i < 16; i++) {
            int n = reverse ? 15 - i : i;
            long x = permute(r & 0xffffffffL, 32, E) ^ ((long) key[2 * n] << 24 | key[2 * n + 1]);
            long f = 0;
            for (int s = 0; s < 8; s++) {
                int b = (int) (x >>> (42 - 6 * s)) & 63;
                f = f << 4 | Character.digit(SBOXES.charAt(64 * s + ((b >> 4 & 2) | (b & 1)) * 16 + (b >> 1 & 15)), 16);
            }
            int t = r;
            r = l ^ (int) permute(f, 32, P);
            l = t;
        }
        block = permute((r & 0xffffffffL) << 32 | (l & 0xffffffffL), 64, FP);
        state[0] = Integer.reverseBytes((int) (block >>> 32));
        state[1] = Integer.reverseBytes((int) block);
    }
}
