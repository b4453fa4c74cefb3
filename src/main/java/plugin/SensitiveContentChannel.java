package plugin;

import app.events.PluginHandler;
import engine.MessageExecutor;
import platform.MessageCodecs;
import platform.PlatformChannel;

/** The "flutter/sensitivecontent" channel; calls go to provider (none until one is set). */
public final class SensitiveContentChannel {
    public Object provider;

    public SensitiveContentChannel(MessageExecutor messenger) {
        // The handler is registered here, before provider can be assigned, so early calls find no
        // provider.
        new PlatformChannel(messenger, "flutter/sensitivecontent", MessageCodecs.STANDARD).setHandler(new PluginHandler(22, this));
    }
}
