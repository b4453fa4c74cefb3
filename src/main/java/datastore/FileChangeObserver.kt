package datastore

import coroutine.ProducerCoroutine
import java.io.File

/** Kind 0: sends Unit to the producer when the changed name is the file's. */
class FileChangeObserver(val file: File, val producer: ProducerCoroutine, val kind: Int) : (String?) -> Unit {
    override fun invoke(name: String?) {
        // Event names are relative to the watched directory; a null name or another file's name is
        // ignored.
        if (name == file.name) producer.resumeWithValue(Unit)
    }
}
