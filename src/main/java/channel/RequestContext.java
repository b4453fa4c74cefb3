package channel;

import android.content.Context;

/** What a storage request works on: the app context and the preferences file name. */
public final class RequestContext {
    public final Context context;
    public final String preferencesName;

    public RequestContext(Context context, String preferencesName) {
        this.context = context;
        this.preferencesName = preferencesName;
    }
}
