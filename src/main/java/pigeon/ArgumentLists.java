package pigeon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds the argument list of a channel call, in parameter order. */
public final class ArgumentLists {
    private ArgumentLists() {
    }

    public static List<Object> of(Object... args) {
        // A fresh ArrayList, so the list can grow and null arguments are kept.
        return new ArrayList<>(Arrays.asList(args));
    }
}
