package androidx.lifecycle;

import android.os.Bundle;

/** Saved-state handle: values kept across recreation; e hands a copy to the saved-state registry. */
public final class t0_2 {
    public final Bundle a;
    public final f2.d_2 e;

    public t0_2(Bundle restored) {
        Bundle values = restored == null ? new Bundle() : new Bundle(restored);
        this.a = values;
        this.e = () -> new Bundle(values);
    }
}
