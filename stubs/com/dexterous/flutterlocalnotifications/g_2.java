// Stand-in for flutter_local_notifications' permission-request listener: q() when a request is
// refused because another is running, l(granted) with the user's answer.
package com.dexterous.flutterlocalnotifications;

public interface g_2 {
    void q();

    void l(boolean granted);
}
