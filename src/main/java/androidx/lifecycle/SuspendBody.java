package androidx.lifecycle;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import app.bridge.MerchantBridge;
import app.bridge.MerchantBridgeProxy;
import app.bridge.MerchantBridgeStub;
import app.bridge.request.SdkRequest;
import app.bridge.request.SdkServiceConnection;
import app.events.SdkContext;

import belrebex.BaseBelreBexViewModel;

import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity;

import coroutine.ThreadState;

import datastore.DataState;
import datastore.State;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import lambdas.SuspendLambda;

import logging.BridgeLog;
import logging.Logger;

import preferences.Preferences;
import preferences.PreferencesKey;

import prefs.KeySets;

import state.PgEvent;
import state.RawResponse;

/**
 * One class holds eight separate suspend bodies chosen by kind (0 to 7). create makes a new
 * instance with the same kind for each call, and invokeSuspend runs the body for that kind. Any
 * kind outside 0 to 6 takes the branch for 7.
 */
public final class SuspendBody extends SuspendLambda {
    public final int kind;
    /**
     * What the body closes over. Its type depends on kind, as create's casts show.
     */
    public final Object captured;
    /**
     * This stays writable because create fills it with the call argument for kinds 0, 1, 3, 6 and
     * 7.
     */
    public Object receiver;

    /**
     * This constructor leaves receiver null for create to fill with the call argument. The
     * four-argument one fixes receiver as the owner instead.
     */
    public SuspendBody(Object captured, Continuation completion, int kind) {
        // Arity 2 is the receiver plus the continuation, matching invoke(a, b).
        super(2, completion);
        this.kind = kind;
        this.captured = captured;
    }

    /**
     * The receiver is fixed here. Kinds 2, 4 and 5 carry it over in create.
     */
    public SuspendBody(Object owner, Object captured, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.receiver = owner;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object a, Object b) {
        // The casts of a and b depend on kind, so each kind must be given the argument types listed
        // here, or a ClassCastException follows. Only cases 3 and 6 pass invokeSuspend's result
        // through. The others always return Unit.INSTANCE.
        switch (this.kind) {
            // Each call builds a fresh instance through create, so repeated invokes never share a
            // receiver.
            case 0:
                ((SuspendBody) create((Continuation) b, (CoroutineScope) a))
                        .invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;

            case 1:
                ((SuspendBody) create((Continuation) b, (Preferences) a))
                        .invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;

            case 2:
                ((SuspendBody) create((Continuation) b, (CoroutineScope) a))
                        .invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;

            case 3:
                // invokeSuspend returns a Boolean for this kind, as it does for kind 6.
                return ((SuspendBody) create((Continuation) b, (State) a))
                        .invokeSuspend(Unit.INSTANCE);

            case 4:
                ((SuspendBody) create((Continuation) b, (CoroutineScope) a))
                        .invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;

            case 5:
                ((SuspendBody) create((Continuation) b, (CoroutineScope) a))
                        .invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;

            case 6:
                return ((SuspendBody) create((Continuation) b, (Preferences) a))
                        .invokeSuspend(Unit.INSTANCE);

            default:
                ((SuspendBody) create((Continuation) b, (CoroutineScope) a))
                        .invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Continuation create(Continuation completion, Object obj) {

        // Cases 2, 4 and 5 copy both receiver and captured and ignore obj. The rest keep captured and
        // put obj in receiver, which is where invokeSuspend reads the call argument.
        switch (this.kind) {

            // captured must be a LifecycleCoroutineScopeImpl. of passes the scope itself.
            case 0: {
                final SuspendBody taskContinuation =
                        new SuspendBody((LifecycleCoroutineScopeImpl) this.captured, completion, 0);

                taskContinuation.receiver = obj;
                return taskContinuation;
            }

            case 1: {
                final SuspendBody taskContinuation =
                        new SuspendBody((Function1) this.captured, completion, 1);

                taskContinuation.receiver = obj;
                return taskContinuation;
            }

            case 2:
                return new SuspendBody((BelreBexActivity) this.receiver, (String) this.captured, completion, 2);

            case 3: {
                final SuspendBody taskContinuation =
                        new SuspendBody((State) this.captured, completion, 3);

                taskContinuation.receiver = obj;
                return taskContinuation;
            }

            case 4:
                return new SuspendBody((SdkServiceConnection) this.receiver, (IBinder) this.captured, completion, 4);

            case 5:
                return new SuspendBody((SdkServiceConnection) this.receiver, (String) this.captured, completion, 5);

            case 6: {
                final SuspendBody taskContinuation =
                        new SuspendBody((Set) this.captured, completion, 6);

                taskContinuation.receiver = obj;
                return taskContinuation;
            }

            default: {
                final SuspendBody taskContinuation =
                        new SuspendBody((Function0) this.captured, completion, 7);

                taskContinuation.receiver = obj;
                return taskContinuation;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {

        // No case has a suspension point, so every body finishes within the one call invoke makes.
        switch (this.kind) {

            case 0: {
                ResultKt.throwOnFailure(result);
                // The Job cancelled below is the running coroutine's, read from the receiver
                // scope, not lifecycleBoundScope's.
                final CoroutineScope scope = (CoroutineScope) this.receiver;
                final LifecycleCoroutineScopeImpl lifecycleBoundScope = (LifecycleCoroutineScopeImpl) this.captured;
                final Lifecycle lifecycle = lifecycleBoundScope.lifecycle;

                // The observer is added only at INITIALIZED or a later state. Below that, the
                // scope's Job is cancelled, and an absent Job is skipped.
                if (((LifecycleRegistry) lifecycle)
                        .state
                        .compareTo(Lifecycle.State.INITIALIZED) >= 0) {
                    // On a LifecycleRegistry this walks the scope up to the current state at once.
                    // A second add does nothing.
                    lifecycle.addObserver(lifecycleBoundScope);
                } else {
                    final Job job =
                            scope
                                    .getCoroutineContext()
                                    .get(Job.Key);

                    if (job != null) {
                        job.cancel((CancellationException) null);
                    }
                }

                return Unit.INSTANCE;
            }

            case 1: {
                ResultKt.throwOnFailure(result);
                final Preferences preferences = (Preferences) this.receiver;
                ((Function1) this.captured).invoke(preferences);
                return Unit.INSTANCE;
            }

            case 2: {
                ResultKt.throwOnFailure(result);
                final BelreBexActivity owner = (BelreBexActivity) this.receiver;
                final String data = (String) this.captured;

                final BaseBelreBexViewModel viewModel = owner.belreBexBaseViewModel;
                // A null view model goes to throwUninitializedPropertyAccessException and then throw
                // null, so postValue is never reached with a null target.
                if (viewModel == null) {

                    Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
                    throw null;
                }

                // postValue works from any thread. If two responses are posted before the main
                // thread runs, observers see only the second.
                viewModel.resultData.postValue(
                        new PgEvent(new RawResponse(data))
                );

                return Unit.INSTANCE;
            }

            case 3: {
                ResultKt.throwOnFailure(result);
                final State state = (State) this.receiver;
                final State other = (State) this.captured;

                // This is true only for a DataState whose version does not exceed other's. For
                // example, 2 against 2 gives true and 3 against 2 gives false.
                return state instanceof DataState && state.version <= other.version;
            }

            case 4: {

                final SdkServiceConnection connection = (SdkServiceConnection) this.receiver;

                // A failed result throws here, outside the try, so neither sendResponse nor unbind
                // runs on that path.
                ResultKt.throwOnFailure(result);

                // response stays null unless the transaction returns a reply. The finally block
                // therefore hands sendResponse either that reply or null, and unbind runs on
                // every path.
                String response = null;

                try {
                    try {

                        final SdkRequest request = connection.request;
                        final String action = request.type;
                        // Reading the body inside the try means a failure here is logged and still
                        // answered with null.
                        final String data = request.getBody();

                        Logger.log("SdkToApp", "Making req : ".concat(action), null);

                        final IBinder binder = (IBinder) this.captured;
                        final MerchantBridge bridge;
                        // A null binder leaves bridge null. The cast and getClass below then end
                        // in the logged error path.
                        if (binder == null) {
                            bridge = null;
                        } else {
                            final IInterface localInterface =
                                    binder.queryLocalInterface(MerchantBridge.DESCRIPTOR);
                            // A local implementation is used directly only when it is a
                            // MerchantBridge. Otherwise the raw binder is wrapped in a proxy.
                            bridge = localInterface instanceof MerchantBridge
                                    ? (MerchantBridge) localInterface
                                    : new MerchantBridgeProxy(binder);
                        }

                        // The caller's package name is sent as the last string of the request.
                        final String packageName = SdkContext.appContext.getPackageName();
                        final MerchantBridgeProxy proxy = (MerchantBridgeProxy) bridge;

                        proxy.getClass();

                        final Parcel requestParcel = Parcel.obtain();
                        // These parcels are pooled, and each must be recycled exactly once, which
                        // the finally below does.
                        final Parcel replyParcel = Parcel.obtain();
                        final String reply;

                        try {

                            // The interface token must come first, then action, data and package
                            // name in the order the receiving side reads them. Flags 0 make the
                            // transact call wait for the reply.
                            requestParcel.writeInterfaceToken(MerchantBridge.DESCRIPTOR);
                            requestParcel.writeString(action);
                            requestParcel.writeString(data);
                            requestParcel.writeString(packageName);
                            proxy.remote.transact(MerchantBridgeStub.TRANSACTION_CALL, requestParcel, replyParcel, 0);
                            // A remote exception is rethrown here before any reply string is read.
                            replyParcel.readException();
                            // readString can yield null, so response may be null even after a
                            // successful call.
                            reply = replyParcel.readString();

                        } finally {

                            // Both parcels are recycled even when transact or readException
                            // throws. On that path reply stays unset, so response remains null.
                            replyParcel.recycle();
                            requestParcel.recycle();
                        }

                        response = reply;

                        BridgeLog.logResponse(response, action);
                    } catch (final Exception e) {

                        // Any Exception, including ClassCastException or NullPointerException from
                        // the bridge lookup, is logged and dropped. Errors propagate after the
                        // finally.
                        Logger.log("SdkToApp",
                                "error in communication",
                                e);
                    }
                } finally {
                    // The reply, or null, is sent before the connection is unbound.
                    connection.sendResponse(response);
                    connection.unbind();
                }

                return Unit.INSTANCE;
            }

            case 5: {
                ResultKt.throwOnFailure(result);
                ((SdkServiceConnection) this.receiver)
                        .listener
                        .invoke((String) this.captured);

                return Unit.INSTANCE;
            }

            case 6: {

                ResultKt.throwOnFailure(result);

                final Iterable preferenceKeys =
                        ((Preferences) this.receiver)
                                .asMap()
                                .keySet();

                // The list is sized to the key count; 10 is only the fallback for an Iterable that
                // is not a Collection. Three keys give capacity 3.
                final ArrayList keyNames =
                        new ArrayList(CollectionsKt.collectionSizeOrDefault(preferenceKeys, 10));

                final Iterator iterator = preferenceKeys.iterator();

                while (iterator.hasNext()) {
                    final PreferencesKey key = (PreferencesKey) iterator.next();
                    // Membership below is checked against each key's name, not against the key
                    // objects.
                    keyNames.add(key.name);
                }

                final Set keys = (Set) this.captured;

                // The marker set is matched by identity and yields true without looking at any
                // names. An empty requested set yields false.
                if (keys == KeySets.ALL) {
                    return Boolean.TRUE;
                } else {
                    // True when any of the requested keys is absent from the current key names
                    boolean hasMissingKey = false;

                    // Example: with keys named a and b present, a request for {a, c} gives true
                    // and a request for {a} gives false.
                    for (final Object name : keys) {
                        if (!keyNames.contains(name)) {
                            hasMissingKey = true;
                            break;
                        }
                    }

                    return hasMissingKey;
                }
            }

            default: {
                ResultKt.throwOnFailure(result);
                final CoroutineScope scope = (CoroutineScope) this.receiver;
                final Function0 block = (Function0) this.captured;
                // This body blocks the calling thread while block runs, because block is a plain
                // Function0.
                final CoroutineContext context = scope.getCoroutineContext();

                try {
                    if (false) {
                        throw new InterruptedException();
                    }

                    // invokeOnCompletion(true, true, ...) fires threadState when the Job starts
                    // cancelling, or at once if it already has.
                    final ThreadState threadState = new ThreadState();
                    final Job job =
                            context.get(Job.Key);

                    if (job != null) {
                        // The completion handle is kept in threadState.cancelHandle. A context
                        // lacking a Job fails before block runs.
                        threadState.cancelHandle =
                                job.invokeOnCompletion(true, true, threadState);
                    } else {
                        throw new IllegalStateException("Current context doesn't contain Job in it: " + context);
                    }

                    // Any interruption state other than 0, 2 or 3 is invalid
                    final AtomicIntegerFieldUpdater updater = ThreadState.stateUpdater;
                    int state;
                    // A read of 0 is confirmed by a compare-and-set to 0. The loop repeats only if
                    // another thread changed the state in between.
                    do {
                        state = updater.get(threadState);
                        if (state != 0) {
                            if (state != 2 && state != 3) {
                                ThreadState.invalidState(state);
                                throw null;
                            }
                            break;
                        }
                    } while (!updater.compareAndSet(threadState, state, 0));

                    try {
                        // block runs on this thread, and its result is discarded.
                        block.invoke();
                    } finally {
                        // clearInterrupt runs whether block returns or throws.
                        threadState.clearInterrupt();
                    }
                    return Unit.INSTANCE;
                } catch (InterruptedException cause) {
                    // The interruption is rethrown as a CancellationException with the original as
                    // its cause.
                    final CancellationException cancellation =
                            new CancellationException("Blocking call was interrupted due to parent cancellation");
                    // Keeping the cause leaves the original interruption visible in the trace.
                    cancellation.initCause(cause);
                    throw cancellation;
                }
            }
        }
    }
}
