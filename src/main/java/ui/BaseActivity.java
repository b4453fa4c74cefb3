package ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the SDK's screens: a fragment host. The compat layer's pieces (saved state under
 * "androidx:appcompat", the context listener) are set up by the screen itself.
 */
public abstract class BaseActivity extends FragmentActivity {
}
