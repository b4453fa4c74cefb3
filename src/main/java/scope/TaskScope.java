package scope;

import kotlinx.coroutines.CoroutineScope;

/** The receiver of a launched block: a coroutine scope. */
public interface TaskScope extends CoroutineScope {
}
