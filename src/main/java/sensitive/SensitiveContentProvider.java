package sensitive;

import android.os.Build;
import android.view.View;

/**
 * Content sensitivity of the Flutter view (API 35+): 0 auto, 1 sensitive, 2 not sensitive, as
 * View defines them. Older devices throw, and the channel answers with an error.
 */
public class SensitiveContentProvider {
    private final View view;

    public SensitiveContentProvider(View view) {
        this.view = view;
    }

    public int getContentSensitivity() {
        requireSupport();
        return view.getContentSensitivity();
    }

    public void setContentSensitivity(int sensitivity) {
        requireSupport();
        // Only a real change sets the value and invalidates, so repeating the same value causes no
        // redraw.
        if (view.getContentSensitivity() != sensitivity) {
            view.setContentSensitivity(sensitivity);
            view.invalidate();
        }
    }

    private static void requireSupport() {
        // Checked before any View call, because these View methods do not exist below API 35.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            throw new IllegalStateException("Content sensitivity is only supported on API 35 and above.");
        }
    }
}
