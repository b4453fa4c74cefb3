package a1;

import android.os.Handler;
import android.os.Looper;

/** API 28+ helper: a Handler whose messages are asynchronous (not held by sync barriers). */
public final class b_2 {
    private b_2() {
    }

    public static Handler a(Looper looper) {
        return Handler.createAsync(looper);
    }
}
