/*
 * Joins a prefix, the decimal text of an int and a suffix; for example ("a", 5, "b") gives "a5b".
 */
package util;

public final class StringFormat {
    private StringFormat() {
    }

    public static String concat(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }
}
