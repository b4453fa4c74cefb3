// Stand-in for flutter_local_notifications' permission-request listener: fail() when a request is
// refused because another is running, complete(granted) with the user's answer.
package com.dexterous.flutterlocalnotifications;

public interface PermissionRequestListener {
    void fail();

    void complete(boolean granted);
}
