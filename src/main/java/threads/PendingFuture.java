package threads;

import futures.FutureBase;

/** A future whose result the owner sets (set / setException / cancel). */
public final class PendingFuture extends FutureBase {
}
