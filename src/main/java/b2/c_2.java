package b2;

import java.util.LinkedHashMap;

/** Extra values handed to a view model factory, by key. */
public class c_2 {
    public final LinkedHashMap<Object, Object> a = new LinkedHashMap<>();
}
