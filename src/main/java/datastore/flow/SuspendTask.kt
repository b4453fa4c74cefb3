/*
 * Each instance is a template for one of nine coroutine bodies: invoke calls create to copy the
 * captured fields into a new instance bound to the call's argument and completion, then starts it
 * with Unit. Inside invokeSuspend, label records the suspension point, and primary or argument
 * park values that must survive a suspension. The bodies produce a buffered flow into a channel,
 * run a block on a lifecycle-driven PausingDispatcher, call back on the main dispatcher, read and
 * write preferences, feed window layout or directory changes into a producer, stream data store
 * state, and queue updates to a write actor.
 */
package datastore.flow

import android.app.Activity
import androidx.fragment.app.HandlerFlow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleController
import androidx.lifecycle.PausingDispatcher
import androidx.lifecycle.SuspendBody
import androidx.lifecycle.DisposeAction
import callbacks.SuspendCallback
import channels.Channel
import channels.ClosedResult
import channels.FailedResult
import coroutine.ProducerCoroutine
import channelsupport.ChannelFactory
import checks.Checks
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import consumers.ChannelConsumer
import coroutines.CompletableDeferredImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import coroutines.Coroutines
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import holders.ValueHolder
import datastore.CompletionHandler
import datastore.DataState
import datastore.DataStoreImpl
import datastore.FileChangeObserver
import datastore.FileObserverHandle
import datastore.Final
import datastore.MulticastFileObserver
import datastore.ReadException
import datastore.ReadTask
import datastore.State
import datastore.StatePredicate
import datastore.UnInitialized
import datastore.UpdateMessage
import exceptions.ChannelClosedException
import executors.DirectExecutor
import flows.FlowCollector
import flows.Flows
import flows.OnCompletionFlow
import flows.OperatorFlow
import flows.ThrowingCollector
import java.io.File
import java.util.Arrays
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import lambdas.SuspendLambda
import preferences.Preferences
import preferences.PreferencesKey
import preferences.PreferencesUpdate
import sources.StartingFlow
import storage.PreferenceStore
import support.CoroutineSupport
import window.UnregisterCallback
import window.WindowInfoTracker
import windowbackend.WindowBackend

/**
 * Suspendable block of arity two; [kind] selects which of the bundled bodies runs.
 */
class SuspendTask : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * 0 on first entry and 1, 2 or 3 after a suspension, depending on the body; any other value
     * reaches Checks.fail.
     */
    var label: Int = 0
    /**
     * Set by the constructor; kinds 1, 3 and 7 have dedicated constructors, the rest pass it in,
     * and create hands the same kind to each copy.
     */
    val kind: Int
    /**
     * Mutable, like argument, because bodies 1, 6 and 8 reuse these slots to keep the controller,
     * the collector, the DataState or the observer handle across a suspension.
     */
    var primary: Any? = null
    /**
     * The captured read-only input, whose type depends on kind, such as a source flow, block, key,
     * activity, store or file.
     */
    val secondary: Any?
    var argument: Any? = null

    /**
     * The block is cast to SuspendLambda here so create can pass it on as is.
     */
    constructor(lifecycle: Lifecycle, block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?) : super(2, completion) {
        kind = 1
        primary = lifecycle
        secondary = block as SuspendLambda
    }

    /**
     * Every branch creates a fresh instance through create and starts it with Unit; only the cast
     * of value differs, and a value of the wrong type fails with ClassCastException before any
     * work starts.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = value as CoroutineScope
                return (create(completion as Continuation<Any?>, scope) as SuspendTask).invokeSuspend(Unit)
            }
            1 -> {
                val scope = value as CoroutineScope
                return (create(completion as Continuation<Any?>, scope) as SuspendTask).invokeSuspend(Unit)
            }
            2 -> {
                val scope = value as CoroutineScope
                return (create(completion as Continuation<Any?>, scope) as SuspendTask).invokeSuspend(Unit)
            }
            3 -> {
                val scope = value as CoroutineScope
                return (create(completion as Continuation<Any?>, scope) as SuspendTask).invokeSuspend(Unit)
            }
            4 -> {
                val scope = value as CoroutineScope
                return (create(completion as Continuation<Any?>, scope) as SuspendTask).invokeSuspend(Unit)
            }
            5 -> {
                val producer = value as ProducerCoroutine
                return (create(completion as Continuation<Any?>, producer) as SuspendTask).invokeSuspend(Unit)
            }
            6 -> {
                val collector = value as FlowCollector
                return (create(completion as Continuation<Any?>, collector) as SuspendTask).invokeSuspend(Unit)
            }
            7 -> {
                val scope = value as CoroutineScope
                return (create(completion as Continuation<Any?>, scope) as SuspendTask).invokeSuspend(Unit)
            }
            else -> {
                val producer = value as ProducerCoroutine
                return (create(completion as Continuation<Any?>, producer) as SuspendTask).invokeSuspend(Unit)
            }
        }
    }

    /**
     * Builds the run instance from the template's fields; kinds 0, 1, 5, 6, 7 and 8 keep the
     * invoke argument in argument, while 2, 3 and 4 ignore value and copy their own argument
     * field.
     */
    override fun create(completion: Continuation<Any?>, value: Any?): Continuation<Any?> {
        when (kind) {
            0 -> {
                val task = SuspendTask(primary as FlowCollector?, secondary as BufferedFlow?, completion, 0)
                task.argument = value
                return task
            }
            1 -> {
                val task = SuspendTask(primary as Lifecycle, secondary as SuspendLambda, completion)
                task.argument = value
                return task
            }
            2 -> return SuspendTask(argument as InstrumentsResultCode?, primary as List<*>?, secondary as String?, completion, 2)
            3 -> return SuspendTask(primary as PreferenceStore, secondary as PreferencesKey, argument, completion)
            4 -> return SuspendTask(argument as PreferenceStore?, primary as PreferencesKey?, secondary as Long?, completion, 4)
            5 -> {
                val task = SuspendTask(primary as WindowInfoTracker?, secondary as Activity?, completion, 5)
                task.argument = value
                return task
            }
            6 -> {
                val task = SuspendTask(secondary as DataStoreImpl?, completion, 6)
                task.argument = value
                return task
            }
            7 -> {
                val task = SuspendTask(primary as DataStoreImpl, secondary as SuspendLambda, completion)
                task.argument = value
                return task
            }
            else -> {
                val task = SuspendTask(secondary as File?, completion, 8)
                task.argument = value
                return task
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            // Kind 0 starts a ProducerCoroutine that runs a FlowBlock over the source into a new
            // channel, then emits everything from it into collector; label 1 is the one
            // suspension, inside emitAll.
            0 -> {
                val done = Unit
                val suspended = COROUTINE_SUSPENDED
                val state = this.label
                if (state != 0) {
                    if (state != 1) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val scope = argument as CoroutineScope
                    val collector = primary as FlowCollector
                    val source = secondary as BufferedFlow
                    val context = source.context
                    val requestedCapacity = source.capacity
                    // An optional buffer is produced with the default buffered capacity
                    val capacity = if (requestedCapacity == -3) -2 else requestedCapacity
                    val overflow = source.onBufferOverflow
                    // Per kotlinx semantics, ATOMIC start means the producer cannot be cancelled
                    // before its block begins.
                    val start = CoroutineStart.ATOMIC
                    val block = FlowBlock(source, null, 0)
                    val channel = ChannelFactory.create(capacity, overflow, 4)
                    val producerContext = Coroutines.newCoroutineContext(scope, context)
                    val producer = ProducerCoroutine(producerContext, channel)
                    producer.start(start, producer, block)
                    this.label = 1
                    val emitted = Flows.emitAll(collector, producer, true, this)
                    // Any non-suspended result of emitAll becomes Unit, so both the direct and the
                    // resumed path return Unit.
                    if ((if (emitted !== suspended) done else emitted) === suspended) {
                        return suspended
                    }
                }
                return done
            }
            // Kind 1 runs the block through withContext on a PausingDispatcher whose queue is
            // handed to a LifecycleController with the lifecycle and the caller's job; finish runs
            // after success and before any failure is rethrown, on the direct and the resumed path
            // alike.
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = this.label
                var value = result
                val controller: LifecycleController
                if (state != 0) {
                    if (state != 1) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume the controller comes back from argument, where it was parked
                    // before suspending.
                    controller = argument as LifecycleController
                    try {
                        CoroutineSupport.throwOnFailure(value)
                    } catch (e: Throwable) {
                        controller.finish()
                        throw e
                    }
                } else {
                    CoroutineSupport.throwOnFailure(value)
                    val job = (argument as CoroutineScope).coroutineContext[Job]
                    // The caller's scope must carry a Job because the controller is built with it;
                    // without one the body fails here.
                    if (job == null) {
                        Checks.fail("when[State] methods should have a parent job")
                        return null
                    }
                    val dispatcher = PausingDispatcher()
                    controller = LifecycleController(primary as Lifecycle, dispatcher.dispatchQueue, job)
                    try {
                        val block = secondary as SuspendLambda
                        // The scope is no longer needed once its job is read, so argument is
                        // reused to carry the controller into the resumed call.
                        argument = controller
                        this.label = 1
                        value = Coroutines.withContext(dispatcher, block, this)
                    } catch (e: Throwable) {
                        controller.finish()
                        throw e
                    }
                    if (value === suspended) {
                        return suspended
                    }
                }
                controller.finish()
                return value
            }
            // Kind 2 builds a SuspendCallback from the captured result code, list and string, runs
            // it on Dispatchers.Main and returns Unit whatever the callback returns.
            2 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = this.label
                if (state != 0) {
                    if (state != 1) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val mainDispatcher = Dispatchers.Main
                    val callback = SuspendCallback(argument as InstrumentsResultCode?, primary as List<*>?, secondary as String?, null)
                    this.label = 1
                    if (Coroutines.withContext(mainDispatcher, callback, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 3 takes the first value of the store's data flow and returns what is stored
            // under key, or the default kept in argument.
            3 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = this.label
                var value = result
                if (state != 0) {
                    if (state != 1) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(value)
                } else {
                    CoroutineSupport.throwOnFailure(value)
                    val data = (primary as PreferenceStore).dataStore.delegate.data()
                    this.label = 1
                    value = Flows.firstOrNull(data, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                val preferences = value as Preferences?
                if (preferences != null) {
                    val key = secondary as PreferencesKey
                    var stored = preferences.values.get(key)
                    // Byte arrays are handed out as copies
                    if (stored is ByteArray) {
                        stored = Arrays.copyOf(stored, stored.size)
                    }
                    // A null snapshot, a missing key and a stored null all fall back to the
                    // default, so this returns null only if the default is null.
                    if (stored != null) {
                        return stored
                    }
                }
                return argument
            }
            // Kind 4 passes a PreferencesUpdate wrapping a SuspendCallback built from the key and
            // the Long to updateData, and returns that call's result, COROUTINE_SUSPENDED
            // included.
            4 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = this.label
                var value = result
                if (state != 0) {
                    if (state == 1) {
                        CoroutineSupport.throwOnFailure(value)
                    } else {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    CoroutineSupport.throwOnFailure(value)
                    val dataStore = (argument as PreferenceStore).dataStore
                    val update = SuspendCallback(primary as PreferencesKey?, secondary as Long?, null)
                    this.label = 1
                    value = dataStore.updateData(PreferencesUpdate(update, null, 1), this)
                    if (value === suspended) {
                        value = suspended
                    }
                }
                return value
            }
            // Kind 5 registers a ChannelConsumer for the activity with the tracker's backend on a
            // DirectExecutor, then suspends in awaitClose with an UnregisterCallback over the same
            // tracker and consumer as its close action.
            5 -> {
                val tracker = primary as WindowInfoTracker
                val suspended = COROUTINE_SUSPENDED
                val state = this.label
                if (state != 0) {
                    if (state != 1) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    val producer = argument as ProducerCoroutine
                    val consumer = ChannelConsumer(1, producer)
                    (tracker.backend as WindowBackend).registerLayoutChangeCallback(secondary as Activity, DirectExecutor(), consumer)
                    val unregister = UnregisterCallback(tracker, 0, consumer)
                    this.label = 1
                    if (CoroutineSupport.awaitClose(producer, unregister, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Kind 6 emits the current value and then the update flow: label 1 resumes after the
            // state read on the store's scope, label 2 after emitting a DataState's value, label 3
            // after the update flow has been collected.
            6 -> {
                val done = Unit
                val store = secondary as DataStoreImpl
                val suspended = COROUTINE_SUSPENDED
                val state = this.label
                var value = result
                val collector: FlowCollector
                var current: State
                // Label 2 restores the collector and the DataState from argument and primary,
                // where they were parked before the emit.
                if (state == 2) {
                    current = primary as DataState
                    collector = argument as FlowCollector
                    CoroutineSupport.throwOnFailure(value)
                } else {
                    if (state != 0) {
                        if (state != 1) {
                            if (state == 3) {
                                CoroutineSupport.throwOnFailure(value)
                                return done
                            }
                            Checks.fail("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        collector = argument as FlowCollector
                        CoroutineSupport.throwOnFailure(value)
                    } else {
                        CoroutineSupport.throwOnFailure(value)
                        collector = argument as FlowCollector
                        argument = collector
                        this.label = 1
                        val read = Coroutines.withContext(store.scope.coroutineContext, ReadTask(store, null, 2), this)
                        if (read === suspended) {
                            return suspended
                        }
                        value = read
                    }
                    // A DataState emits its value and goes on to the updates; UnInitialized fails,
                    // ReadException rethrows its stored exception, Final returns without
                    // collecting updates, and any other state goes to the updates without a first
                    // emit.
                    current = value as State
                    if (current is DataState) {
                        val data = current
                        val dataValue = data.value
                        argument = collector
                        primary = data
                        this.label = 2
                        if (collector.emit(dataValue, this) === suspended) {
                            return suspended
                        }
                    } else {
                        if (current is UnInitialized) {
                            Checks.fail("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                            return null
                        }
                        if (current is ReadException) {
                            throw current.readException
                        }
                        if (current is Final) {
                            return done
                        }
                    }
                }
                // The update flow starts a StartingFlow from a ReadTask and the cached value,
                // passes it through two OperatorFlow stages built from StatePredicate and a
                // SuspendBody over the state just read, wraps that in HandlerFlow and attaches
                // CompletionHandler through OnCompletionFlow.
                val cachedValue = store.inMemoryCache.cachedValue
                val read = ReadTask(store, null, 0)
                val source = StartingFlow(read, cachedValue, 28, false)
                val predicate = StatePredicate(2, null, 0)
                val filtered = OperatorFlow(source, predicate, 1)
                val check = SuspendBody(current, null, 3)
                val checked = OperatorFlow(filtered, check, 0)
                val mapped = HandlerFlow(27, checked)
                val completion = CompletionHandler(store, null)
                val updates = OnCompletionFlow(mapped, completion)
                // The parked slots are cleared before the last suspension, since label 3 needs
                // neither.
                argument = null
                primary = null
                this.label = 3
                // A ThrowingCollector is not collected into; its stored exception is thrown
                // instead.
                if (collector is ThrowingCollector) {
                    throw collector.exception
                }
                val collected = updates.collect(collector, this)
                if ((if (collected !== suspended) done else collected) === suspended) {
                    return suspended
                }
                return done
            }
            // Kind 7 sends an UpdateMessage with the block, a new CompletableDeferredImpl ack, the
            // cache's current state and the caller's context to the write actor's channel, then
            // suspends on the ack and returns its value.
            7 -> {
                val store = primary as DataStoreImpl
                val suspended = COROUTINE_SUSPENDED
                val state = this.label
                var value = result
                if (state != 0) {
                    if (state == 1) {
                        CoroutineSupport.throwOnFailure(value)
                        return value
                    }
                    Checks.fail("call to 'resume' before 'invoke' with coroutine")
                } else {
                    CoroutineSupport.throwOnFailure(value)
                    val scope = argument as CoroutineScope
                    val ack = CompletableDeferredImpl(true)
                    ack.initParentJob(null)
                    val callerState = store.inMemoryCache.currentState()
                    val message = UpdateMessage(secondary as SuspendLambda, ack, callerState, scope.coroutineContext)
                    val actor = store.writeActor
                    // trySend takes no continuation, so it cannot suspend; a ClosedResult rethrows
                    // its cause or a ChannelClosedException, and a FailedResult reaches
                    // Checks.fail.
                    val offered = (actor.tertiary as Channel).trySend(message)
                    if (offered is ClosedResult) {
                        val cause = offered.cause
                        throw cause ?: ChannelClosedException("Channel was closed normally")
                    }
                    if (offered !is FailedResult) {
                        // Start the consumer only when the queue was empty
                        if (((actor.quaternary as ValueHolder).value as AtomicInteger).getAndIncrement() == 0) {
                            // With the counter at 0, getAndIncrement returns 0 and leaves 1, so
                            // only this sender launches the FlowBlock consumer on the actor's
                            // scope; a sender that finds 1 or more just enqueues and waits.
                            Coroutines.launch(actor.primary as CoroutineScope, null, FlowBlock(actor, null, 9), 3)
                        }
                        this.label = 1
                        value = ack.await(this)
                        if (value === suspended) {
                            value = suspended
                        }
                        return value
                    }
                    Checks.fail("Check failed.")
                }
                value = null
                return value
            }
            else -> {
                // The final kind attaches a FileChangeObserver bound to the producer to the shared
                // MulticastFileObserver of the file's directory, sends one Unit, then waits in
                // awaitClose with a DisposeAction over the handle as its close action.
                val suspended = COROUTINE_SUSPENDED
                val state = this.label
                val producer: ProducerCoroutine
                val handle: FileObserverHandle
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            CoroutineSupport.throwOnFailure(result)
                            return Unit
                        }
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    handle = primary as FileObserverHandle
                    producer = argument as ProducerCoroutine
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    producer = argument as ProducerCoroutine
                    val file = secondary as File
                    val observer = FileChangeObserver(file, producer, 0)
                    val lock = MulticastFileObserver.lock
                    val parentFile = file.parentFile
                    // The canonical path is the map key, so two spellings of one directory resolve
                    // to the same shared observer.
                    val path = parentFile.canonicalFile.path
                    // One shared observer per directory
                    synchronized(lock) {
                        val observers = MulticastFileObserver.observers
                        var existing = observers.get(path)
                        if (existing == null) {
                            existing = MulticastFileObserver(path)
                            observers.put(path, existing)
                        }
                        val multicast = existing as MulticastFileObserver
                        multicast.listeners.add(observer)
                        // Only the first listener starts watching; later ones join the running
                        // observer, and map access and listener changes all happen under the
                        // shared lock.
                        if (multicast.listeners.size == 1) {
                            multicast.startWatching()
                        }
                    }
                    // The handle holds the directory key and this observer for the close action.
                    handle = FileObserverHandle(path, 0, observer)
                    val done = Unit
                    // Producer and handle are parked here so the call resumed at label 1 still has
                    // them for awaitClose.
                    argument = producer
                    primary = handle
                    this.label = 1
                    // This Unit is sent right after registration, so a collector receives one
                    // element even if the file never changes.
                    if (producer.channel.send(this, done) === suspended) {
                        return suspended
                    }
                }
                val closeAction = DisposeAction(4, handle)
                argument = null
                primary = null
                this.label = 2
                if (CoroutineSupport.awaitClose(producer, closeAction, this) === suspended) {
                    return suspended
                }
                return Unit
            }
        }
    }

    /**
     * Kind 3 keeps the default value in argument, where the body returns it when no stored value
     * is found.
     */
    constructor(store: PreferenceStore, key: PreferencesKey, defaultValue: Any?, completion: Continuation<Any?>?) : super(2, completion) {
        kind = 3
        primary = store
        secondary = key
        argument = defaultValue
    }

    /**
     * Sets only secondary; create uses this form for kinds 6 and 8, which need just the store or
     * the file.
     */
    constructor(target: Any?, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        secondary = target
    }

    /**
     * create uses this form for kinds 0 and 5.
     */
    constructor(first: Any?, second: Any?, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        primary = first
        secondary = second
    }

    /**
     * The first value goes to argument, not primary; create uses this form for kinds 2 and 4.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        argument = first
        primary = second
        secondary = third
    }

    /**
     * Kind 7 keeps the store in primary and the update block in secondary.
     */
    constructor(store: DataStoreImpl, block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?) : super(2, completion) {
        kind = 7
        primary = store
        secondary = block as SuspendLambda
    }
}
