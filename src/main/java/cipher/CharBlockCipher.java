/*
 * Runs sixteen subtractive rounds over words[0] and words[1] in place, each mixing shifts of the
 * other word with two key words and a running sum that steps down every round.
 */
package cipher;

/**
 * Block cipher over 16-bit words.
 */
public final class CharBlockCipher {

    public static void encryptChars(char[] words, char key0, char key1, char key2, char key3) {
        char sum = '\ue370';
        for (int i = 0; i < 16; ++i) {
            words[1] -= (words[0] + sum ^ (words[0] << 4) + key2) ^ (words[0] >>> 5) + key3;
            words[0] -= (words[1] + sum ^ (words[1] << 4) + key0) ^ (words[1] >>> 5) + key1;
            sum -= 40503;
        }
    }
}
