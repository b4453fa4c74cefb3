/*
 * Declares the two resume calls that a coroutine forwards to its channel.
 */
package coroutine;

import kotlin.coroutines.Continuation;
public interface ResumeSource {
    Object tryResume(Continuation continuation, Object earlierSignal);

    Object resumeWithValue(Object value);
}
