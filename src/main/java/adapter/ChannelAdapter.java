package adapter;

import java.util.HashMap;
import java.util.Map;

import app.events.PluginHandler;
import channels.CompletionHandler;
import channels.MethodCall;
import channels.MethodCallHandler;
import engine.MessageExecutor;
import platform.MessageCodecs;
import platform.PlatformChannel;

/**
 * Two engine channels. Built on a messenger it is the "flutter/platform_views" channel: calls go
 * through PluginHandler kind 20 to controller (a PlatformViewController, none until attached).
 * Built by PluginHandler kind 18 it answers "flutter/keyboard": getKeyboardState gives the owner's
 * pressed keys (physical to logical key codes; empty when the owner holds none).
 */
public final class ChannelAdapter implements MethodCallHandler {
    public Object controller;
    private final Object owner;

    public ChannelAdapter(MessageExecutor messenger) {
        this.owner = null;
        // The handler is set in the constructor, and controller stays null until something
        // attaches.
        new PlatformChannel(messenger, "flutter/platform_views", MessageCodecs.STANDARD).setHandler(new PluginHandler(20, this));
    }

    public ChannelAdapter(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onMethodCall(MethodCall call, CompletionHandler result) {
        // Only an adapter built on a PluginHandler answers, and only for getKeyboardState; every
        // other call gets notImplemented.
        if (owner instanceof PluginHandler && "getKeyboardState".equals(call.method)) {
            Object pressed = ((PluginHandler) owner).target;
            // The reply is a copy, so later key changes never alter a map already sent, and a
            // non-map target gives an empty map.
            result.success(pressed instanceof Map ? new HashMap<>((Map<?, ?>) pressed) : new HashMap<>());
        } else {
            result.notImplemented();
        }
    }
}
