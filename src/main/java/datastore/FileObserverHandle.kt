package datastore

import kotlinx.coroutines.DisposableHandle

/** Removes a listener; the directory's observer stops when its last listener goes. */
class FileObserverHandle(val path: String, val kind: Int, val observer: FileChangeObserver) : DisposableHandle {
    override fun dispose() {
        // Removing the listener and stopping the observer happen together under the shared lock.
        synchronized(MulticastFileObserver.lock) {
            // No entry means the directory is no longer watched, so disposing again does nothing.
            val multicast = MulticastFileObserver.observers[path] ?: return
            multicast.listeners.remove(observer)
            if (multicast.listeners.isEmpty()) {
                MulticastFileObserver.observers.remove(path)
                multicast.stopWatching()
            }
        }
    }
}
