package encoding;

import app.tasks.AesSivKeyManager;
import transport.Transformer;

/**
 * Holds only one shared Transformer constant.
 */
public final class ReportTransforms {
    /** Crash report to its UTF-8 JSON bytes, the payload the report transport sends. */
    public static final Transformer DEFAULT = new AesSivKeyManager(0);
}
