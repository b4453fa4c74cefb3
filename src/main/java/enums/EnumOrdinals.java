package enums;

public final class EnumOrdinals {
    /** The constant's ordinal, for a switch over it; -1 for null. */
    public static int ordinal(Object constant) {
        return constant == null ? -1 : ((Enum<?>) constant).ordinal();
    }
}
