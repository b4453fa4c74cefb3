package coroutine;

import continuations.CoroutineKey;

public interface ResumeSource {
    Object tryResume(CoroutineKey coroutineKey, Object earlierSignal);

    Object resumeWithValue(Object value);
}
