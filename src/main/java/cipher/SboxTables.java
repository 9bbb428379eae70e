package cipher;

import java.math.BigInteger;

/**
 * Blowfish's four initial S-boxes: the fractional hexadecimal digits of pi that follow the 18
 * words of its P-array, computed once with Machin's formula.
 */
public final class SboxTables {

    public static final SboxTables instance = new SboxTables();

    public final int[][] sboxes = new int[4][256];

    private SboxTables() {
        int words = 18 + 4 * 256;
        // 64 guard bits below the last word absorb the truncation of the series.
        BigInteger one = BigInteger.ONE.shiftLeft(words * 32 + 64);
        BigInteger pi = arctan(5, one).shiftLeft(4).subtract(arctan(239, one).shiftLeft(2));
        BigInteger fraction = pi.subtract(one.multiply(BigInteger.valueOf(3))).shiftRight(64);
        for (int i = 0; i < 4 * 256; i++) {
            sboxes[i / 256][i % 256] = fraction.shiftRight((words - 19 - i) * 32).intValue();
        }
    }

    // arctan(1/x) in fixed point, one being 1.0
    private static BigInteger arctan(int x, BigInteger one) {
        BigInteger square = BigInteger.valueOf((long) x * x);
        BigInteger power = one.divide(BigInteger.valueOf(x));
        BigInteger sum = power;
        for (int n = 1; power.signum() != 0; n++) {
            power = power.divide(square);
            BigInteger term = power.divide(BigInteger.valueOf(2 * n + 1));
            sum = n % 2 == 1 ? sum.subtract(term) : sum.add(term);
        }
        return sum;
    }
}
