/*
 * Packs many unrelated one-step actions into a single Runnable: run() switches on kind, casts
 * target and argument to the types that branch expects, and performs one step. The branches cover
 * web script evaluation, report upload and crash-report plugin calls, serial queue and executor
 * hand-offs, lazy provider wiring, future completion, app deletion, storing the user id, intent
 * and message handling, and map tile requests. A target or argument of the wrong type shows up as
 * a ClassCastException only when run() executes. Kinds without their own case, including negative
 * values and values above 24, dispatch an event.
 */
package app.tasks;

import activity.BackDispatcher;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DispatchQueue;
import androidx.lifecycle.TripleHolder;
import androidx.lifecycle.UserMetadataWriteTask;

import app.events.EventBatchingStrategy;

import firebaseapp.AppHandle;

import tasks.PendingTask;
import tasks.TaskCompletion;
import tasks.TaskUtil;

import channel.Messenger;
import channel.StringReceiver;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import common.Triple;

import components.DeferredProvider;
import components.LazySet;

import core.CrashController;
import core.CrashCore;

import crash.CrashReporter;

import delivery.DeliveryRuntime;
import delivery.TransportContext;
import delivery.TransportHandle;

import encoding.ReportSender;

import flows.EventDispatcher;

import futures.FutureBase;

import handlers.ReportingHandler;

import inject.ProviderHandler;
import inject.ValueProvider;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicMarkableReference;

import logging.Logger;

import maps.MapsCallbacks;
import maps.TilePoint;

import messaging.IntentHandler;
import messaging.ValueTask;

import metadata.UserMetadata;

import model.CodecFactory;

import payloads.Event;

import pigeon.ArgumentLists;
import pigeon.CallbackAdapter;

import plugin.ResultCallback;

import replies.ReplyHandler;

import kotlin.Lazy;
import results.ResultValue;
import kotlin.Unit;

import serial.SerialExecutor;

import strings.KeyValues;

import support.ChainedHandler;

import kotlin.jvm.internal.Ref;

import text.TypefaceReceiver;

import threads.CustomThreadFactory;
import threads.FutureCompleter;
import threads.PendingFuture;

import tiles.TileRequest;

import transport.Priority;

import workers.Workers;

/** Several small tasks in one runnable; {@code kind} selects which one runs. */
public final class DispatchRunnable implements Runnable {
    /**
     * This is fixed at construction. The values 0 to 24 each pick a branch of run(), and anything
     * else reaches the default branch.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Kind 12 deletes the named app. The stored order is reversed, with completion as target and
     * the name as argument, which matches how the case 12 branch casts them.
     */
    public DispatchRunnable(String appName, TaskCompletion completion) {
        this.kind = 12;
        this.argument = appName;
        this.target = completion;
    }

    /**
     * The caller must pair kind with a target and an argument of the types its branch casts to, or
     * run() throws ClassCastException.
     */
    public DispatchRunnable(Object obj, int kind, Object obj2) {
        this.kind = kind;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only case 21 uses this flag, to record that the new user id equals the stored one.
        boolean sameValue = false;
        switch (this.kind) {
            case 0:
            PayWebFragment fragment = (PayWebFragment) this.target;
            String script = (String) this.argument;
            WebView webView = fragment.webView;
            // WebView runs the script asynchronously and passes the result to
            // JavascriptResultCallback.
            webView.evaluateJavascript(script, new JavascriptResultCallback());
            return;
            case 1:
            ReportSender reportSender = (ReportSender) this.target;
            CountDownLatch countDownLatch = (CountDownLatch) this.argument;
            try {
                TransportHandle transportHandle = reportSender.transport;
                // The transport context is derived at HIGHEST priority before the upload. Any
                // exception from the lookup or the upload is swallowed, so the latch below is
                // still counted down and a thread waiting on it is released.
                TransportContext transportContext = ((TransportContext) transportHandle.context).withPriority(Priority.HIGHEST);
                DeliveryRuntime.getInstance().uploader.upload(transportContext, 1);
            } catch (Exception unused) {
            }
            countDownLatch.countDown();
            return;
            case 2:
            DispatchQueue serialQueue = (DispatchQueue) this.target;
            Runnable queuedRunnable = (Runnable) this.argument;
            // drainQueue runs only after the runnable has been accepted. A refused offer throws
            // IllegalStateException through failState instead of dropping the runnable.
            if (serialQueue.queue.offer(queuedRunnable)) {
                serialQueue.drainQueue();
            } else {
                AesSivKeyManager.failState("cannot enqueue any more runnables");
            }
            return;
            case 3:
            ((TypefaceReceiver) this.target).applyTypeface((Typeface) this.argument);
            return;
            case 4:
            Ref.BooleanRef syncState = (Ref.BooleanRef) this.target;
            ExecutorService executorService = (ScheduledExecutorService) this.argument;
            boolean syncRunning = EventBatchingStrategy.Companion.isSyncRunning();
            Logger.log("EventIng", "stopping event sync", null);
            // The flag is cleared before the shutdown. ExecutorService.shutdown lets tasks already
            // submitted finish but accepts no new ones.
            syncState.element = false;
            executorService.shutdown();
            return;
            case 5:
            ((FragmentActivity) this.target).addObserverForBackInvoker((BackDispatcher) this.argument);
            return;
            case 6:
            JobService jobService = (JobInfoSchedulerService) this.target;
            JobParameters jobParameters = (JobParameters) this.argument;
            // Passing false reports the job as finished and asks for no reschedule.
            jobService.jobFinished(jobParameters, false);
            return;
            case 7:
            SerialExecutor serialExecutor = (SerialExecutor) this.target;
            Runnable runnable = (Runnable) this.argument;
            try {
                runnable.run();
                return;
            } finally {
                // scheduleNext runs in finally, so the serial executor moves on even if the task
                // throws. The exception still propagates out of run().
                serialExecutor.scheduleNext();
            }
            case 8:
            DeferredProvider deferredProvider = (DeferredProvider) this.target;
            ValueProvider provider = (ValueProvider) this.argument;
            // A provider may be set only once: EMPTY marks the unset state, and any later call
            // throws. The handler is swapped out under the lock but called after the lock is
            // released, so handler code runs without the provider's monitor held.
            if (deferredProvider.delegate == DeferredProvider.EMPTY) {
                ProviderHandler handler;
                synchronized (deferredProvider) {
                    handler = deferredProvider.handler;
                    deferredProvider.handler = null;
                    deferredProvider.delegate = provider;
                }
                handler.handle(provider);
                return;
            }
            throw new IllegalStateException("provide() can be called only once.");
            case 9:
            LazySet lazySet = (LazySet) this.target;
            ValueProvider pendingProvider = (ValueProvider) this.argument;
            synchronized (lazySet) {
                // Before values exist, the provider is kept for later resolution. Afterwards it is
                // resolved at once with get(). Both paths run under the set's lock.
                if (lazySet.values == null) {
                    lazySet.providers.add(pendingProvider);
                } else {
                    lazySet.values.add(pendingProvider.get());
                }
            }
            return;
            case 10:
            CustomThreadFactory threadFactory = (CustomThreadFactory) this.target;
            Runnable task = (Runnable) this.argument;
            // The priority and the StrictMode policy are applied to the thread that runs this,
            // before the task starts. A null policy leaves the thread's current policy in place.
            android.os.Process.setThreadPriority(threadFactory.priority);
            StrictMode.ThreadPolicy threadPolicy = threadFactory.threadPolicy;
            if (threadPolicy != null) {
                StrictMode.setThreadPolicy(threadPolicy);
            }
            task.run();
            return;
            case 11:
            Callable callable = (Callable) this.target;
            FutureCompleter completer = (FutureCompleter) this.argument;
            try {
                Object result = callable.call();
                PendingFuture future = (PendingFuture) completer.future;
                if (result == null) {
                    // A null result is replaced by the NULL sentinel, so the compare-and-set from
                    // null can tell "completed with null" from "not completed". If the future
                    // already holds a value, the set fails and complete() is skipped. Exceptions
                    // from call() go to setException.
                    result = FutureBase.NULL;
                }
                if (FutureBase.ATOMIC_HELPER.compareAndSetValue(future, null, result)) {
                    FutureBase.complete(future);
                }
            } catch (Exception exception) {
                completer.setException(exception);
            }
            return;
            case 12:
            String appName = (String) this.argument;
            TaskCompletion completion = (TaskCompletion) this.target;
            Unit done = Unit.INSTANCE;
            try {
                // An IllegalStateException from looking up or deleting the app still completes
                // with Unit. Any other exception fails the completion.
                AppHandle.getInstance(appName).delete();
                completion.setResult(done);
                return;
            } catch (IllegalStateException unused2) {
                completion.setResult(done);
                return;
            } catch (Exception exception) {
                completion.setException(exception);
                return;
            }
            case 13:
            ((IntentHandler) this.target).handleIntent((Intent) this.argument);
            return;
            case 14:
            ValueTask valueTask = (ValueTask) this.target;
            TaskCompletion taskCompletion = (TaskCompletion) this.argument;
            try {
                // The completion receives either the computed value or the exception that
                // compute() threw.
                taskCompletion.setResult(valueTask.compute());
                return;
            } catch (Exception exception) {
                taskCompletion.setException(exception);
                return;
            }
            case 15:
            ResultCallback sendCallback = (ResultCallback) this.target;
            ReportingHandler sendHandler = (ReportingHandler) this.argument;
            ExecutorService sendExecutor = ReportingHandler.EXECUTOR;
            try {
                CrashController sendController = CrashReporter.getInstance().core.controller;
                // This records TRUE as the send decision. The callback then receives Unit without
                // waiting for sendCompletion.
                sendController.sendDecision.trySetResult(Boolean.TRUE);
                PendingTask sendTask = sendController.sendCompletion.task;
                Unit sendResult = Unit.INSTANCE;
                sendCallback.onResult(new ResultValue(sendResult));
            } catch (Exception exception) {
                // getClass() raises NullPointerException if the handler is null. Any failure in
                // this branch is passed to the callback through reportError.
                sendHandler.getClass();
                ReportingHandler.reportError(sendCallback, exception);
            }
            return;
            case 16:
            StringReceiver receiver = (StringReceiver) this.target;
            String message = (String) this.argument;
            ExecutorService receiverExecutor = ReportingHandler.EXECUTOR;
            receiver.accept(message);
            return;
            case 17:
            ResultCallback checkCallback = (ResultCallback) this.target;
            ReportingHandler checkHandler = (ReportingHandler) this.argument;
            ExecutorService checkExecutor = ReportingHandler.EXECUTOR;
            try {
                CrashController checkController = CrashReporter.getInstance().core.controller;
                PendingTask unsentTask;
                // compareAndSet lets only the first call on this controller get the real check
                // task. Later calls log a warning and resolve to FALSE. TaskUtil.await then blocks
                // this thread until the chosen task finishes.
                if (!checkController.unsentCheckStarted.compareAndSet(false, true)) {
                    Log.w("FirebaseCrashlytics", "checkForUnsentReports should only be called once per execution.", null);
                    unsentTask = TaskUtil.forResult(Boolean.FALSE);
                } else {
                    unsentTask = checkController.unsentReportsCheck.task;
                }
                Boolean hasUnsent = (Boolean) TaskUtil.await(unsentTask);
                checkCallback.onResult(new ResultValue(hasUnsent));
            } catch (Exception exception) {
                checkHandler.getClass();
                ReportingHandler.reportError(checkCallback, exception);
            }
            return;
            case 18:
            ResultCallback crashCallback = (ResultCallback) this.target;
            ReportingHandler crashHandler = (ReportingHandler) this.argument;
            ExecutorService crashExecutor = ReportingHandler.EXECUTOR;
            try {
                // The stored flag is passed to the callback as it is, wrapped in a ResultValue.
                Boolean crashed = CrashReporter.getInstance().core.crashedOnPreviousRun;
                crashCallback.onResult(new ResultValue(crashed));
            } catch (Exception exception) {
                crashHandler.getClass();
                ReportingHandler.reportError(crashCallback, exception);
            }
            return;
            case 19:
            ResultCallback deleteCallback = (ResultCallback) this.target;
            ReportingHandler deleteHandler = (ReportingHandler) this.argument;
            ExecutorService deleteExecutor = ReportingHandler.EXECUTOR;
            try {
                CrashController deleteController = CrashReporter.getInstance().core.controller;
                // Follows the same flow as kind 15, but records FALSE as the send decision.
                deleteController.sendDecision.trySetResult(Boolean.FALSE);
                PendingTask deleteTask = deleteController.sendCompletion.task;
                Unit deleteResult = Unit.INSTANCE;
                deleteCallback.onResult(new ResultValue(deleteResult));
            } catch (Exception exception) {
                deleteHandler.getClass();
                ReportingHandler.reportError(deleteCallback, exception);
            }
            return;
            case 20:
            ((CrashController) this.target).setKey((String) this.argument, Boolean.FALSE);
            return;
            case 21:
            CrashCore crashCore = (CrashCore) this.target;
            String userId = (String) this.argument;
            UserMetadata userMetadata = crashCore.controller.userMetadata;
            userMetadata.getClass();
            // The id goes through KeyValues.sanitize with the limit 1024 before it is compared
            // with the stored id.
            String sanitized = KeyValues.sanitize(1024, userId);
            synchronized (userMetadata.userId) {
                String current = (String) ((AtomicMarkableReference) userMetadata.userId).getReference();
                // Two nulls or two equal strings count as unchanged and return without a write, so
                // setting "u1" twice schedules only one disk write. A change is stored with the
                // mark true, and the write task is submitted after the lock is released.
                if (sanitized == null) {
                    if (current == null) {
                        sameValue = true;
                    }
                } else {
                    sameValue = sanitized.equals(current);
                }
                if (sameValue) {
                    return;
                }
                ((AtomicMarkableReference) userMetadata.userId).set(sanitized, true);
            }
            ((Workers) userMetadata.workers).diskWriter.submit(new UserMetadataWriteTask(13, userMetadata));
            return;
            case 22:
            ChainedHandler chainedHandler = (ChainedHandler) this.target;
            Object value = this.argument;
            ((ChainedHandler) chainedHandler.next).handle(value);
            return;
            case 23:
            Intent intent = (Intent) this.target;
            CountDownLatch intentLatch = (CountDownLatch) this.argument;
            // Handing over the latch lets the background executor signal the waiting side when the
            // message has been handled.
            FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.handleBackgroundMessage(intent, intentLatch);
            return;
            case 24:
            TileRequest tileRequest = (TileRequest) this.target;
            TilePoint tilePoint = (TilePoint) this.argument;
            Triple tileArgs = (Triple) tileRequest.payload;
            MapsCallbacks callbacks = (MapsCallbacks) tileArgs.first;
            String tileOverlayId = (String) tileArgs.third;
            long zoom = tileRequest.zoom;
            CallbackAdapter resultAdapter = new CallbackAdapter(6, tileRequest);
            CallbackAdapter replyAdapter = new CallbackAdapter(5, resultAdapter);
            // These getClass() calls make a null callbacks object or a null overlay id fail here
            // with NullPointerException, before anything is sent.
            callbacks.getClass();
            tileOverlayId.getClass();
            String suffix = callbacks.channelSuffix;
            // The suffix is joined with a dot only when it is non-empty: an empty suffix keeps the
            // base name, and a suffix of "2" appends ".2".
            String channelName = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile".concat(suffix.length() > 0 ? ".".concat(suffix) : "");
            Messenger messenger = callbacks.messenger;
            Lazy codecHolder = MapsCallbacks.CODEC;
            // The overlay id, tile point and zoom are sent as one argument list. The reply goes to
            // a ReplyHandler that wraps the adapters built around tileRequest.
            new TripleHolder(messenger, channelName, CodecFactory.create(), 18).send(ArgumentLists.of(tileOverlayId, tilePoint, zoom), new ReplyHandler(9, replyAdapter, channelName));
            return;
            default:
            ((EventDispatcher) this.target).dispatch((Event) this.argument);
            return;
        }
    }
}
