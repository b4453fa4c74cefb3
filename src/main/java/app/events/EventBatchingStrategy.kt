/*
 * Collects analytics events into one delimited string in EventCacheStore and sends them in batches
 * of a configured size. saveEvent stamps each event with session metadata and a running counter,
 * then appends it under a lock. startEventBatching runs a loop that, while a network is available,
 * calls syncEventBatch after every configured delay until the flag handed to a timeout task is
 * cleared or an exception ends it. syncEventBatch takes the whole stored string, clears the store,
 * sends the first batch and writes the rest back. init must run before the other methods, since
 * they read objectFactory.
 */
package app.events

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import logging.SdkLogger as Logger
import analytics.AnalyticsEvent as Event
import app.model.JsonHelper
import model.SdkConfigStore as ModuleConfiguration
import app.network.SdkApiService
import app.storage.EventCacheStore
import app.tasks.DispatchRunnable
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import org.json.JSONObject

class EventBatchingStrategy : ObjectFactoryInitializationStrategy {

    /**
     * Shared by every instance: isSyncRunning stops a second startEventBatching call from starting
     * another loop, and eventCounter numbers events across all instances.
     */
    companion object {
        var isSyncRunning = false
        val eventCounter = AtomicLong()
    }

    override fun isCachingAllowed(): Boolean {
        return true
    }

    /**
     * An object factory reference
     */
    lateinit var objectFactory: SdkContext

    /**
     * Sets the object factory instance
     */
    override fun init(factory: SdkContext, initializationData: FactoryMap) {
        objectFactory = factory
    }

    /**
     * The main method that starts the event syncing process. Every n seconds, the event sync job
     * runs which fetches all the saved events and syncs them.
     */
    suspend fun startEventBatching() {
        if (isSyncRunning) {
            Logger.log(
                "EventIng",
                "event job is already running, ignoring",
                null
            )
            return
        }
        // Set before the enabled check; the early return when batching is off clears it again, so
        // a later call can start the loop once the config enables batching.
        isSyncRunning = true
        // The executor exists only to run the timeout task after shutDownLoopTime; that task also
        // receives the executor itself.
        val cacheStore = objectFactory.get(EventCacheStore::class.java) as EventCacheStore
        val shutDownExecutor: ScheduledExecutorService =
            Executors.newSingleThreadScheduledExecutor()

        val moduleConfiguration =
            objectFactory.get(ModuleConfiguration::class.java) as ModuleConfiguration
        if (!moduleConfiguration.preferenceStore.getPreferences().getBoolean("event_batching_enabled", true)) {
            Logger.log("EventIng", "event batching not enabled", null)
            isSyncRunning = false
            return
        }
        // With the defaults of 15 seconds between passes, a 10 minute timeout and 6 events per
        // batch, the loop makes roughly 40 passes and so sends at most about 240 events before the
        // timeout, less when sending takes time.
        val eventSyncRepeatTime: Long = moduleConfiguration.preferenceStore.getPreferences()
            .getLong("event_batching_delay_ms", TimeUnit.SECONDS.toMillis(15))
        val shutDownLoopTime: Long = moduleConfiguration.preferenceStore.getPreferences().getLong(
            "event_batching_timeout_ms", TimeUnit.MINUTES.toMillis(10)
        )
        val eventBatchSize: Int =
            moduleConfiguration.preferenceStore.getPreferences().getInt("event_batching_batch_size_int", 6)
        // Ref.BooleanRef is a mutable box shared with the scheduled task, so the loop sees any
        // change the task makes; nothing in this class sets it to false.
        val sdkFinishedAtomicFlag = Ref.BooleanRef()
        sdkFinishedAtomicFlag.element = true
        shutDownExecutor.schedule(
            DispatchRunnable(sdkFinishedAtomicFlag, 4, shutDownExecutor),
            shutDownLoopTime,
            TimeUnit.MILLISECONDS
        )
        try {
            // The flag is checked once per pass, so after it is cleared the loop can still finish
            // one sync and one delay before stopping.
            while (sdkFinishedAtomicFlag.element) {
                val connectivityManager: ConnectivityManager =
                    objectFactory.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
                // Connected and still-connecting both count as online; with no active network the
                // pass sends nothing but still waits out the delay.
                val isInternetConnected =
                    activeNetwork != null && activeNetwork.isConnectedOrConnecting
                if (isInternetConnected) {
                    Logger.log("EventIng", "submitting event batch", null)
                    syncEventBatch(cacheStore, eventBatchSize)
                } else {
                    Logger.log(
                        "EventIng",
                        "network not available for event ingestion",
                        null
                    )
                }
                // If the coroutine is cancelled, delay throws CancellationException, which the
                // catch below logs like any other exception, and finally still clears
                // isSyncRunning.
                delay(eventSyncRepeatTime)
            }
        } catch (e: Exception) {
            Logger.log("EventIng", "caught error in event ingestion", e)
        } finally {
            Logger.log("EventIng", "event sync can now happen again", null)
            isSyncRunning = false
        }
    }

    /**
     * Syncs event batch: takes up to eventBatchSize of the saved events, saves the remaining
     * events back and sends the batch.
     * @param cacheStore - Cache store reference
     */
    suspend fun syncEventBatch(cacheStore: EventCacheStore, eventBatchSize: Int) {
        // The read and the clear hold the lock that saveEvent takes, so no event saved between
        // them is wiped.
        val events: String = synchronized(EventBatchingStrategy) {
            // An absent or blank value returns from syncEventBatch itself, releasing the lock, so
            // no request is sent.
            val stored: String = cacheStore.getPreferences().getString("1bca992e", null)
                .takeUnless { it.isNullOrBlank() } ?: let {
                Logger.log("EventIng", "no event to sync", null)
                return
            }

            // clear() removes every key in this preferences file, not only the event key; events
            // left after taking this batch are written back further down.
            cacheStore.getPreferences().edit().clear().commit()
            stored
        }

        // The split uses the same separator saveEvent joins with; because the string is not blank,
        // the list has at least one entry.
        val eventList = events.split("@%#")
        // With a batch size of 0, the batch is empty and every event is written back, since the
        // copy loop does nothing and the remainder loop takes them all.
        val eventsToIngest = minOf(eventBatchSize, eventList.size)

        val batchToIngest = Array<String>(eventsToIngest) { "" }

        // Example with batch size 6: 8 events give a batch of indices 0 to 5, the loop below
        // appends event 6 plus a separator, and the next step appends event 7, so two events are
        // saved back; exactly 6 events leave nothing to save.
        if (eventList.size >= eventBatchSize) {

            for (index in 0 until eventBatchSize) {
                batchToIngest[index] = eventList[index]
            }

            val remainingEventBatch = StringBuilder()

            // The range stops at size - 2 so the last event is appended without a trailing
            // separator; when the size equals the batch size the range is empty.
            for (index in eventBatchSize..eventList.size - 2) {
                val event = eventList[index]
                remainingEventBatch.append(event)
                remainingEventBatch.append("@%#")
            }

            if (eventList.size > eventBatchSize) {
                val lastEvent = eventList.last()
                remainingEventBatch.append(lastEvent)
            }

            if (remainingEventBatch.isNotEmpty()) {
                val remainingBatch = remainingEventBatch.toString()
                synchronized(EventBatchingStrategy) {
                    // Events saved by saveEvent since the clear come first and the leftovers
                    // follow them, so retained events end up behind newer ones in the store.
                    val oldEvents =
                        cacheStore.getPreferences().getString("1bca992e", null)
                    cacheStore.saveString(
                        "1bca992e",
                        if (oldEvents == null) remainingBatch else "$oldEvents@%#$remainingBatch"
                    )
                }
            }

        } else if (eventList.isNotEmpty()) {
            Logger.log(
                "EventIng",
                "submitting smaller batch of size ${eventList.size}",
                null
            )
            // Fewer events than the batch size are all sent; for example, 3 events with a batch
            // size of 6 fill a 3-slot batch.
            eventList.forEachIndexed { index, s ->
                batchToIngest[index] = s
            }
        }

        val eventBatchRequest = SdkApiService.eventIngestion

        // The token is the context data under KEY_PRIMER_TOKEN, or an empty string when none is
        // set.
        eventBatchRequest.ingestEvents(
            objectFactory,
            PhonePeHelper.requireSdkContext()
                .getData("KEY_PRIMER_TOKEN") as String? ?: "", batchToIngest
        )
    }

    /**
     * Sends one batch from the context's store at the configured batch size, outside the timed loop.
     */
    suspend fun syncEventBatch() {
        // Reads the batch size with the same key and default of 6 that startEventBatching uses.
        val moduleConfiguration = objectFactory.get(ModuleConfiguration::class.java) as ModuleConfiguration
        syncEventBatch(
            objectFactory.get(EventCacheStore::class.java) as EventCacheStore,
            moduleConfiguration.preferenceStore.getPreferences().getInt("event_batching_batch_size_int", 6)
        )
    }

    /**
     * Creates and returns a new Event reference
     * @param eventName - Name of the event
     * @return The event instance
     */
    fun createEvent(eventName: String): Event {
        // The event instance comes from objectFactory, and its name is stored under the key
        // eventName in the value-then-key order that put also uses.
        val event = objectFactory.get(Event::class.java) as Event
        event.putString(eventName, "eventName")
        return event
    }

    /**
     * Dynamically adds session metadata to the event
     * @param event - Event object to add session metadata to
     */
    fun addSessionMetadata(event: Event) {
        // Each of the four context values is added to both eventData and payload only when
        // present, so a missing transactionId just leaves that field out.
        val transactionId = objectFactory.getData("transactionId")
        if (transactionId != null) {
            JsonHelper.addProperty(
                event.getProperty("eventData") as JSONObject?,
                event.payload,
                "transactionId",
                transactionId
            )
        }
        val merchantOrderId = objectFactory.getData("merchantOrderId")
        if (merchantOrderId != null) {
            JsonHelper.addProperty(
                event.getProperty("eventData") as JSONObject?,
                event.payload,
                "merchantOrderId",
                merchantOrderId
            )
        }
        val merchantUserId = objectFactory.getData("merchantUserId")
        if (merchantUserId != null) {
            JsonHelper.addProperty(
                event.getProperty("eventData") as JSONObject?,
                event.payload,
                "merchantUserId",
                merchantUserId
            )
        }
        val flowId = objectFactory.getData("flowId")
        if (flowId != null) {
            JsonHelper.addProperty(
                event.getProperty("eventData") as JSONObject?,
                event.payload,
                "flowId",
                flowId
            )
        }

        // Dashes are stripped, so a session id of a-b-c becomes abc; with no session id an empty
        // string is stored.
        val sessionId = objectFactory.sessionId?.replace("-", "") ?: ""
        event.put(sessionId, "sessionId")
        // getAndIncrement gives each event a distinct number starting at 0, shared across all
        // instances and threads.
        event.put(eventCounter.getAndIncrement(), "sdkEventCounter")
    }

    fun saveEvent(event: Event) {
        try {
            // The cache store is taken from requireSdkContext, while metadata and configuration
            // come from objectFactory.
            val context = PhonePeHelper.requireSdkContext()
            // Nothing is saved when the configuration is missing or either batching flag is false.
            if (isBatchingEnabled()) {
                addSessionMetadata(event)
                val eventToSave = event.serialize()
                Logger.log("EventIng", "new event to save= $eventToSave", null)
                val cacheStore = context.get(EventCacheStore::class.java) as EventCacheStore
                // This is the same lock syncEventBatch holds, so an append cannot land between
                // that method's read and clear; the first event is stored as is and later ones are
                // joined with the separator.
                synchronized(EventBatchingStrategy) {
                    val preEvent = cacheStore.getPreferences().getString("1bca992e", null)
                    val updatedEvent =
                        if (preEvent == null) eventToSave else "$preEvent@%#$eventToSave"
                    cacheStore.saveString("1bca992e", updatedEvent)
                }
            }
        } catch (e: Exception) {
            // Any exception is logged and not rethrown, so a failed save drops the event without
            // the caller knowing.
            Logger.log("EventIng", "exception while saving event", e)
        }
    }

    /**
     * Both flags default to true, so only an explicit false turns saving off, and a null
     * configuration also gives false; startEventBatching checks only the first flag.
     */
    fun isBatchingEnabled(): Boolean {
        val moduleConfiguration = objectFactory.get(ModuleConfiguration::class.java) as ModuleConfiguration?

        return moduleConfiguration != null &&
                moduleConfiguration.preferenceStore.getPreferences().getBoolean("event_batching_enabled", true) &&
                moduleConfiguration.preferenceStore.getPreferences().getBoolean("event_batching_event_ingestion_enabled", true)
    }
}
