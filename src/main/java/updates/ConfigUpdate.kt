package updates

/** A new configuration; its data is what listeners receive. */
class ConfigUpdate(@JvmField val config: Config) {
    /**
     * data may be null and is fixed at construction.
     */
    class Config(@JvmField val data: Any?)
}
