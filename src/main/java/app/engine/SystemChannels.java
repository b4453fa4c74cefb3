/*
 * Builds the engine's system channels on one messenger; the restoration channel isn't kept, so the
 * host reaches its data only via restorationData.
 */
package app.engine;

import adapter.ChannelAdapter;

import app.events.PluginHandler;

import channels.ChannelInvoker;

import engine.MessageExecutor;

import platform.ByteStore;
import platform.MessageCodecs;
import platform.PlatformChannel;

import plugin.SensitiveContentChannel;

import sdk.SdkService;

/** The engine's built-in channels the host talks to; each registers its handler on the messenger. */
public final class SystemChannels {
    public final ChannelInvoker navigation;
    public final ChannelAdapter platformViews;
    public final ByteStore restorationData;
    public final SensitiveContentChannel sensitiveContent;
    public final PluginHandler keyboard;
    public final PluginHandler spellCheck;
    public final PluginHandler mouseCursor;
    public final SdkService deferredComponents;

    /** waitForRestorationData holds the framework's restoration get until the host provides the data. */
    public SystemChannels(MessageExecutor messenger, boolean waitForRestorationData) {
        this.navigation = new ChannelInvoker(messenger, "flutter/navigation");
        this.platformViews = new ChannelAdapter(messenger);
        // The wait flag goes to this store, the same object the restoration handler below is built
        // with.
        this.restorationData = new ByteStore(waitForRestorationData);
        // Uses the standard codec; the PluginHandler of kind 21 wraps restorationData, so requests
        // on flutter/restoration reach that same store.
        new PlatformChannel(messenger, "flutter/restoration", MessageCodecs.STANDARD).setHandler(new PluginHandler(21, restorationData));
        this.sensitiveContent = new SensitiveContentChannel(messenger);
        this.keyboard = new PluginHandler(messenger);
        // keyboard, spellCheck and mouseCursor are all PluginHandler built on the messenger, told
        // apart by kind where one is given.
        this.spellCheck = new PluginHandler(messenger, 23);
        this.mouseCursor = new PluginHandler(messenger, 14);
        this.deferredComponents = new SdkService(messenger);
    }
}
