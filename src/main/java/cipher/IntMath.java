/*
 * Thin int helpers: divide and remainder truncate toward zero and throw on a zero divisor,
 * multiplyAdd wraps on overflow, and previousIndex turns 0 into size - 1.
 */
package cipher;

/**
 * Integer math operations.
 */
public final class IntMath {

    public static int divide(int a, int b) {
        return a / b;
    }

    public static int remainder(int a, int b) {
        return a % b;
    }

    public static int multiplyAdd(int base, int add, int multiplier) {
        return base * multiplier + add;
    }

    public static int previousIndex(int index, int size) {
        return (index + size - 1) % size;
    }
}
