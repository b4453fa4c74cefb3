package datastore

import storage.PreferenceStore

/** Gives access to one preferences store. */
class PreferencesRepository(@JvmField val store: PreferenceStore)
