package channels;

import engine.MessageExecutor;

import platform.MessageCodecs;
import platform.PlatformChannel;

/** A method channel the host uses to call into Dart. */
public class ChannelInvoker extends PlatformChannel {
    public ChannelInvoker(MessageExecutor messenger, String name) {
        // The standard codec is used, so the Dart side must use the same codec on this name.
        super(messenger, name, MessageCodecs.STANDARD);
    }
}
