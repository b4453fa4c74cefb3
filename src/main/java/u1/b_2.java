package u1;

import java.util.Map;

import preferences.Preferences;
import preferences.PreferencesKey;

public abstract class b_2 extends Preferences {
    protected b_2(Map<PreferencesKey, Object> values) {
        super(values);
    }

    /** The values by key (asMap). */
    public final Map<PreferencesKey, Object> a() {
        return asMap();
    }
}
