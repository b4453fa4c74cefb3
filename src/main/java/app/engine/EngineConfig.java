/*
 * Settings read by EngineGroup.createEngine. Only context is fixed; a null entrypoint makes
 * createEngine fall back to the bundle's main function, and the flags default to true and false.
 */
package app.engine;

import android.content.Context;

import dart.EntrypointSpec;

import java.util.ArrayList;

public final class EngineConfig {
    public final Context context;
    public EntrypointSpec entrypoint;
    public ArrayList dartEntrypointArgs;
    public String initialRoute;
    public boolean automaticallyRegisterPlugins = true;
    public boolean waitForSnapshot = false;

    public EngineConfig(Context context) {
        this.context = context;
    }
}
