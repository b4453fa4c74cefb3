package ui;

import androidx.fragment.app.h0_2;

/**
 * Base of the SDK's screens: a fragment host. The compat layer's pieces (saved state under
 * "androidx:appcompat", the context listener) are set up by the screen itself.
 */
public abstract class BaseActivity extends h0_2 {
}
