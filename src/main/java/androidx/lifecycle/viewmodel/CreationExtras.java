package androidx.lifecycle.viewmodel;

import java.util.LinkedHashMap;

/** Extra values handed to a view model factory, by key. */
public class CreationExtras {
    /**
     * Keys can be any object; iteration follows insertion order.
     */
    public final LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
}
