/*
 * Binds one channel name to a messenger. setHandler registers incoming calls under that name, and
 * invokeMethod wraps a method name and its arguments in a MethodCall sent under it. The codec is
 * only stored.
 */
package platform;

import channels.CompletionHandler;
import channels.MethodCall;
import channels.MethodCallHandler;

import engine.MessageExecutor;

/** A named method channel on a messenger. */
public class PlatformChannel {
    public final MessageExecutor messenger;
    public final String name;
    public final MessageCodecs codec;

    public PlatformChannel(MessageExecutor messenger, String name, MessageCodecs codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments, CompletionHandler callback) {
        // The arguments are passed on as objects, unencoded, and any answer goes to callback.
        messenger.send(name, new MethodCall(method, arguments), callback);
    }
}
