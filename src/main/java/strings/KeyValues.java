package strings;

/** Cleans keys and values before the crash reporter stores them. */
public final class KeyValues {
    private KeyValues() {
    }

    /** Trims the value and cuts it to maxLength characters; null stays null. */
    public static String sanitize(int maxLength, String value) {
        if (value == null) return null;
        value = value.trim();
        // Trimming comes before the cut: for example, maxLength 3 and "  abcd " give "abc".
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }
}
