package ba;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Dispatchers.Main on the Android main looper. The immediate form runs in place when the caller is
 * already on the main thread.
 */
public final class p_2 extends MainCoroutineDispatcher {
    public static final p_2 a = new p_2(false);

    private final boolean immediate;
    private volatile p_2 immediateForm;

    private p_2(boolean immediate) {
        this.immediate = immediate;
    }

    @Override
    public MainCoroutineDispatcher getImmediate() {
        if (immediate) {
            return this;
        }
        p_2 form = immediateForm;
        if (form == null) {
            form = new p_2(true);
            immediateForm = form;
        }
        return form;
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        return !immediate || Looper.myLooper() != Looper.getMainLooper();
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        // A quit main looper refuses the post: the job is cancelled and the block still runs
        // elsewhere so it can finish its cancellation.
        if (!new Handler(Looper.getMainLooper()).post(block)) {
            JobKt.cancel(context, new CancellationException("The main looper is not running"));
            Dispatchers.getIO().dispatch(context, block);
        }
    }

    @Override
    public String toString() {
        return immediate ? "Dispatchers.Main.immediate" : "Dispatchers.Main";
    }
}
