package util;

import android.os.Handler;
import android.os.Looper;

public final class HandlerCompat {
    private HandlerCompat() {
    }

    /** A handler whose messages are not held back by sync barriers (vsync). */
    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
