/*
 * Holds nine interned strings, each set in field order when an instance is built, by running the
 * class's own decode helper over a byte-string input. The static table, shift and flags are set at
 * class initialization, before any instance field runs. Any failure in decode propagates unchecked
 * out of the constructor, so the payment client that builds this table fails with it.
 */
package ir.normebex.mpl.pecpayment.network;

public final class StringTable {
    /**
     * The argument order differs from the client's decode: here the byte-string source is third,
     * so these calls feed the byte path.
     */
    private String firstEntry = decode(null, null, "", 127).intern();
    private String secondEntry = decode(null, null, "", 127).intern();
    private String thirdEntry = decode(null, null, "", 127).intern();
    private String fourthEntry = decode(null, null, "", 127).intern();
    private String fifthEntry = decode(null, null, "", 127).intern();
    private String sixthEntry = decode(null, null, "", 127).intern();
    private String seventhEntry = decode(null, null, "", 127).intern();
    private String eighthEntry = decode(null, null, "", 127).intern();
    private String ninthEntry = decode(null, null, "", 127).intern();
    private static char[]  charTable = new char[]{};
    private static int     shift = 71;
    private static boolean useCharInput = true;
    private static boolean useByteInput = true;

    // Reads the encoded input back to front and maps each code through the lookup table.
    private static String decode(String charsSource, int[] codes, String bytesSource, int offset) {
        // Uses the same lookup as the client's decode but with its own table and shift of 71. Byte
        // input is tried first, then chars, then int codes; the offset is added to byte codes and
        // subtracted from the others.
        try {
            byte[] bytes = bytesSource != null ? bytesSource.getBytes("ISO-8859-1") : null;
            char[] chars = charsSource != null ? charsSource.toCharArray() : null;
            char[] table = charTable;
            int base = shift;
            if (useByteInput) {
                int length = bytes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    // Bytes are signed, so a source char of 0xFF becomes -1 and with offset 127
                    // indexes table[126] before 71 is subtracted.
                    result[i] = (char) (table[bytes[length - 1 - i] + offset] - base);
                }
                return new String(result);
            }
            if (useCharInput) {
                int length = chars.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (table[chars[length - 1 - i] - offset] - base);
                }
                return new String(result);
            }
            int length = codes.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (table[codes[length - 1 - i] - offset] - base);
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
