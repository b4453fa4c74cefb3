/*
 * Pairs the result code and intent an activity returned; toString gives, for example,
 * ActivityResult{resultCode=-1, data=null} when no intent came back.
 */
package androidx.activity.result;

import android.content.Intent;

/** Result code and data an activity returned. */
public final class ActivityResult {
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public String toString() {
        return "ActivityResult{resultCode=" + resultCode + ", data=" + data + '}';
    }
}
