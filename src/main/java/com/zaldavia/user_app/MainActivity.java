/*
 * Declares no members, so all its behaviour comes from BaseHostActivity.
 */
package com.zaldavia.user_app;

import embedding.BaseHostActivity;

public final class MainActivity extends BaseHostActivity {
}
