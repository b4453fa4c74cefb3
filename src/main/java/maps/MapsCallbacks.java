package maps;

import channel.Messenger;
import kotlin.Lazy;
import kotlin.LazyKt;
import model.CodecFactory;

/** Calls from the map plugin into Dart; each call goes out on a channel named with the suffix. */
public final class MapsCallbacks {
    /** The codec all of this API's channels use, made on first use. */
    public static final Lazy<CodecFactory> CODEC = LazyKt.lazy(CodecFactory::create);

    public final Messenger messenger;
    /**
     * Added to each channel name this object's calls go out on.
     */
    public final String channelSuffix;

    public MapsCallbacks(Messenger messenger, String channelSuffix) {
        this.messenger = messenger;
        this.channelSuffix = channelSuffix;
    }
}
