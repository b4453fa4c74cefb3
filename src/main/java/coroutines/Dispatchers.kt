package coroutines

/** The kotlinx dispatchers under the names the bodies read. */
object Dispatchers {
    @JvmStatic
    val default get() = kotlinx.coroutines.Dispatchers.Default
}
