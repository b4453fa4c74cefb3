package engine;

import channels.CompletionHandler;
import channels.MethodCall;
import channels.MethodCallHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries method calls between the host and Dart, one handler per channel name. No Dart code runs
 * here, so a call sent towards Dart gets the answer an engine without Dart handlers gives
 * (notImplemented); calls coming from Dart enter through deliver().
 */
public class MessageExecutor {
    /**
     * A concurrent map, so handlers can be set and calls delivered from different threads.
     */
    private final Map<String, MethodCallHandler> handlers = new ConcurrentHashMap<>();

    /** A null handler unregisters the channel. */
    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The channels that have a handler. */
    public java.util.Set<String> channels() {
        // A live view: later registrations show up in it, and removing a key unregisters that
        // channel.
        return handlers.keySet();
    }

    /** Hands a call from Dart to the channel's handler; an unhandled channel answers notImplemented. */
    public void deliver(String channel, MethodCall call, CompletionHandler result) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            // A RuntimeException from the handler becomes an error reply, whose message may be
            // null.
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /** Sends a call towards Dart, where nothing is listening. */
    public void send(String channel, MethodCall call, CompletionHandler result) {
        // A null result means the caller wants no answer.
        if (result != null) {
            result.notImplemented();
        }
    }
}
