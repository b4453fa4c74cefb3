package common;

import android.content.Context;

/** Reports the versions of a module found locally and in the remote provider (0 = none). */
public interface VersionChecker {
    /**
     * Returns 0 when the module is not found remotely.
     */
    int getRemoteVersion(Context context, String moduleId, boolean forceStaging);

    int getLocalVersion(Context context, String moduleId);
}
