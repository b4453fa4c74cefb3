package service;

import android.os.IBinder;

import client.ServiceSession;

/** A connected Play-services client: the service binder and the interface it speaks. */
public class ServiceClient extends ServiceSession {
    private final IBinder binder;
    private final String descriptor;

    public ServiceClient(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public Object getService() {
        // A new proxy on every call, each wrapping the same binder and descriptor.
        return new ServiceProxy(binder, descriptor);
    }
}
