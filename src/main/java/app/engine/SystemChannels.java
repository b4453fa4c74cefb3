package app.engine;

import channels.ChannelInvoker;

import engine.MessageExecutor;

/** The engine's built-in channels the host talks to. */
public final class SystemChannels {
    public final ChannelInvoker navigation;

    public SystemChannels(MessageExecutor messenger) {
        this.navigation = new ChannelInvoker(messenger, "flutter/navigation");
    }
}
