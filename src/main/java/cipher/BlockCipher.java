/*
 * Runs a Feistel-style transform on two 32-bit halves with caller-supplied round keys and four
 * substitution tables indexed by each byte of the mixed half, and writes the swapped result into
 * scratch. Decryption reuses the same loop by reversing the round-key array in place before and
 * after.
 */
package cipher;

/**
 * Block cipher implementation with key schedule helpers.
 */
public final class BlockCipher {

    public static void transform(
            int left,
            int right,
            boolean encrypt,
            int rounds,
            int[] roundKeys,
            int[][] subKeys,
            int[] scratch) {
        // Reversing the keys makes the same loop run the rounds backwards; roundKeys is changed in
        // place for the duration of the call.
        if (!encrypt) {
            reverseKey(roundKeys);
        }

        for (int i = 0; i < rounds; ++i) {
            int t = left ^ roundKeys[i];
            left = right ^
                    (subKeys[0][t >>> 24] + subKeys[1][t >>> 16 & 255] ^ subKeys[2][t >>> 8 & 255])
                            + subKeys[3][t & 255];
            right = t;
        }

        // The last two entries of the key array, reversed or not, are XORed in after the rounds,
        // so roundKeys needs at least two entries and at least rounds entries.
        left ^= roundKeys[roundKeys.length - 2];
        right ^= roundKeys[roundKeys.length - 1];

        if (!encrypt) {
            reverseKey(roundKeys);
        }

        // The halves come out swapped, undoing the swap of the final round; scratch must hold at
        // least two ints.
        scratch[0] = right;
        scratch[1] = left;
    }

    private static void reverseKey(int[] key) {
        for (int i = 0; i < key.length / 2; ++i) {
            int tmp = key[i];
            key[i] = key[key.length - i - 1];
            key[key.length - i - 1] = tmp;
        }
    }
}
