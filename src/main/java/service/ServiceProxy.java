/*
 * Binds a remote service binder to its interface descriptor; ServiceClient creates one per
 * getService call.
 */
package service;

import android.os.IBinder;

import binder.ServiceBinder;

public final class ServiceProxy extends ServiceBinder {
    public ServiceProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
