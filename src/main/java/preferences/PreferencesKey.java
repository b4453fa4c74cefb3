package preferences;

public final class PreferencesKey extends u1.e_2 {
    public PreferencesKey(String name) {
        super(name);
    }
}
