package channels;

import platform.PlatformViewResult;

/** The one reply a method call gets; handlers also see it as a PlatformViewResult. */
public interface CompletionHandler extends PlatformViewResult {
    /** A success reply under the name some handlers use. */
    default void reply(Object value) {
        // This covers only the success path; errors still go through error().
        success(value);
    }
}
