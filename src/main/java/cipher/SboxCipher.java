/*
 * Packs four 16-bit words into two 32-bit halves and runs sixteen rounds that XOR in a round key,
 * mix the result through four shared substitution tables and swap. Keys 16 and 17 are XORed in
 * last, and the swapped halves go back into the buffer and the returned array. Decryption reverses
 * the whole key array in place before and after the work, so the array needs at least 18 entries.
 */
package cipher;

/**
 * S-box based block cipher over 16-bit words.
 */
public final class SboxCipher {

    public static int[] cryptBlock(char[] buffer, int[] roundKeys, boolean encrypt) {
        // A char widens without sign, so words 0x1234 and 0xABCD give left = 0x12340000 + 0xABCD =
        // 0x1234ABCD.
        int left = buffer[0] << 16;
        left += buffer[1];
        int right = buffer[2] << 16;
        right += buffer[3];

        if (!encrypt) {
            reverseKey(roundKeys);
        }

        for (int i = 0; i < 16; ++i) {
            int t = left ^ roundKeys[i];
            left = sboxRound(t) ^ right;
            right = t;
        }

        left ^= roundKeys[16];
        right ^= roundKeys[17];

        // The returned array holds the output halves in the order right, left, matching what is
        // written back to buffer.
        int[] scratch = new int[] { right, left };

        buffer[0] = (char) (scratch[0] >>> 16);
        buffer[1] = (char) scratch[0];
        buffer[2] = (char) (scratch[1] >>> 16);
        buffer[3] = (char) scratch[1];

        if (!encrypt) {
            reverseKey(roundKeys);
        }
        return scratch;
    }

    private static void reverseKey(int[] key) {
        for (int i = 0; i < key.length / 2; ++i) {
            int tmp = key[i];
            key[i] = key[key.length - i - 1];
            key[key.length - i - 1] = tmp;
        }
    }

    /**
     * Splits t into its four bytes, top byte first, and combines the lookups as ((s0 + s1) ^ s2) +
     * s3, because Java binds + tighter than ^.
     */
    private static int sboxRound(int t) {
        SboxTables tables = SboxTables.instance;
        return (tables.sboxes[0][t >>> 24]
                + tables.sboxes[1][t >>> 16 & 255]
                ^ tables.sboxes[2][t >>> 8 & 255])
                + tables.sboxes[3][t & 255];
    }
}
