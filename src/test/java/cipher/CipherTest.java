/*
 * Unit tests for the cipher helpers: the shared S-box tables, a four-char block cipher and its
 * two-int core, a two-char cipher checked against an inline round loop, and an index helper. Each
 * cipher test encrypts, decrypts and also checks that the round-key array is left unchanged.
 */
package cipher;

import static org.junit.Assert.*;

import org.junit.Test;

public class CipherTest {

    /**
     * Eighteen keys, each 0x01020304 times 7 up to 24: keys[0] is 0x070E151C, and even the product
     * with 24 still fits in an int.
     */
    private static int[] roundKeys() {
        int[] keys = new int[18];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = 0x01020304 * (i + 7);
        }
        return keys;
    }

    @Test
    public void sboxesAreTheDigitsOfPiAfterThePArray() {
        int[][] sboxes = SboxTables.instance.sboxes;
        assertEquals(0xD1310BA6, sboxes[0][0]);
        assertEquals(0x98DFB5AC, sboxes[0][1]);
        assertEquals(0x4B7A70E9, sboxes[1][0]);
        assertEquals(0xE93D5A68, sboxes[2][0]);
        assertEquals(0x3A39CE37, sboxes[3][0]);
        assertEquals(0x3AC372E6, sboxes[3][255]);
    }

    @Test
    public void sboxCipherDecryptsWhatItEncryptsAndKeepsTheKeys() {
        int[] keys = roundKeys();
        char[] block = { 0x1234, 0xABCD, 0x0F0F, 0xFFFF };
        SboxCipher.cryptBlock(block, keys, true);
        assertFalse(new String(block).equals("\u1234\uABCD\u0F0F\uFFFF"));
        int[] scratch = SboxCipher.cryptBlock(block, keys, false);
        assertArrayEquals(new char[] { 0x1234, 0xABCD, 0x0F0F, 0xFFFF }, block);
        // After decryption the returned scratch holds the block packed as two ints, with chars 0
        // and 1 as the high and low halves of the first.
        assertArrayEquals(new int[] { 0x1234ABCD, 0x0F0FFFFF }, scratch);
        assertArrayEquals(roundKeys(), keys);
    }

    @Test
    public void blockCipherTransformsBackThroughItsScratch() {
        int[] keys = roundKeys();
        int[] scratch = new int[2];
        BlockCipher.transform(0x01234567, 0x89ABCDEF, true, 16, keys, SboxTables.instance.sboxes, scratch);
        int[] encrypted = scratch.clone();
        char[] block = { 0x0123, 0x4567, 0x89AB, 0xCDEF };
        // Packing these four chars gives exactly the two ints passed to transform above, so both
        // paths must produce the same output.
        assertArrayEquals(SboxCipher.cryptBlock(block, keys, true), encrypted);
        BlockCipher.transform(encrypted[0], encrypted[1], false, 16, keys, SboxTables.instance.sboxes, scratch);
        assertArrayEquals(new int[] { 0x01234567, 0x89ABCDEF }, scratch);
        assertArrayEquals(roundKeys(), keys);
    }

    @Test
    public void charBlockCipherUndoesItsInverse() {
        char[] words = { 'p', 'e' };
        char k0 = 0x1111, k1 = 0x2222, k2 = 0x3333, k3 = 0x4444;
        char sum = 0;
        // Char arithmetic wraps at 65536, and so does sum. In each line + binds tighter than ^, so
        // the update is (w + sum) ^ ((w << 4) + k) ^ ((w >>> 5) + k').
        for (int i = 0; i < 16; i++) {
            sum += 40503;
            words[0] += (words[1] + sum ^ (words[1] << 4) + k0) ^ (words[1] >>> 5) + k1;
            words[1] += (words[0] + sum ^ (words[0] << 4) + k2) ^ (words[0] >>> 5) + k3;
        }
        assertFalse(words[0] == 'p' && words[1] == 'e');
        CharBlockCipher.encryptChars(words, k0, k1, k2, k3);
        assertArrayEquals(new char[] { 'p', 'e' }, words);
    }

    @Test
    public void previousIndexWrapsToTheEnd() {
        // Index 0 wraps to the last index, which is 4 for a length of five.
        assertEquals(4, IntMath.previousIndex(0, 5));
        assertEquals(2, IntMath.previousIndex(3, 5));
    }
}
