/*
 * In mode 0 each value goes to UndispatchedContext.withContextUndispatched with the stored
 * context, its precomputed thread-context elements and a FlowBlock around the downstream. In mode
 * 1 a CollectorContinuation frame carries the pending value, the owner and a label across
 * suspensions, so the predicate call or the downstream emit can suspend and resume at the right
 * step. The caller-supplied BooleanRef is the only state that outlives one emit.
 */
package datastore.flow

import androidx.lifecycle.SuspendBody
import checks.Checks
import flows.CollectorContinuation
import flows.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.Ref
import lambdas.SuspendLambda
import support.CoroutineSupport
import threading.ThreadContexts

/**
 * Collector that either emits into a fixed context without dispatching ([kind] 0),
 * or skips values while a predicate holds and forwards everything after that ([kind] 1).
 */
class ChangeGuardCollector : FlowCollector {
    val kind: Int
    /**
     * Mode 0 keeps the context here and its thread-context elements in secondary; mode 1 keeps the
     * BooleanRef here and the downstream collector in secondary.
     */
    val primary: Any?
    val secondary: Any?
    val action: SuspendLambda

    /**
     * The thread-context elements are computed once here, so emit does not recompute them for each
     * value.
     */
    constructor(downstream: FlowCollector, context: CoroutineContext) {
        kind = 0
        primary = context
        secondary = ThreadContexts.threadContextElements(context)
        action = FlowBlock(downstream, null, 2)
    }

    override fun emit(value: Any?, continuation: Continuation<Any?>): Any? {
        when (kind) {
            0 -> {
                val context = primary as CoroutineContext
                val emitAction = action as FlowBlock
                val emitted = UndispatchedContext.withContextUndispatched(context, value, secondary, emitAction, continuation)
                // Any finished result is replaced by Unit; only COROUTINE_SUSPENDED is passed up
                // so the caller suspends.
                return if (emitted !== COROUTINE_SUSPENDED) Unit else emitted
            }
            else -> {
                // A CollectorContinuation with the sign bit set in its label is this call being
                // resumed; the bit is cleared to recover the saved step, otherwise a new frame
                // wraps the caller's continuation.
                var frame: CollectorContinuation? = null
                if (continuation is CollectorContinuation) {
                    val resumedLabel = continuation.label
                    if ((resumedLabel and Int.MIN_VALUE) != 0) {
                        continuation.label = resumedLabel - Int.MIN_VALUE
                        frame = continuation
                    }
                }
                if (frame == null) {
                    frame = CollectorContinuation(this, continuation)
                }
                var result = frame.result
                val label = frame.label
                var done: Any? = Unit
                val suspended = COROUTINE_SUSPENDED
                var item = value
                val owner: ChangeGuardCollector
                // Label 0 is a fresh call; 1 and 3 follow a finished downstream emit, so only a
                // failure is rethrown; 2 follows the predicate, whose Boolean is now in result.
                if (label != 0) {
                    if (label == 1) {
                        CoroutineSupport.throwOnFailure(result)
                        return done
                    }
                    if (label != 2) {
                        if (label != 3) {
                            Checks.fail("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        CoroutineSupport.throwOnFailure(result)
                        return done
                    }
                    item = frame.value
                    owner = frame.owner as ChangeGuardCollector
                    CoroutineSupport.throwOnFailure(result)
                } else {
                    CoroutineSupport.throwOnFailure(result)
                    // Once the predicate has failed, every value passes straight through
                    if ((primary as Ref.BooleanRef).element) {
                        val downstream = secondary as FlowCollector
                        frame.label = 1
                        if (downstream.emit(item, frame) === suspended) {
                            return suspended
                        }
                        return done
                    }
                    val predicate = action as SuspendBody
                    // Value and owner are saved before the predicate runs so that, if it suspends,
                    // the call resumed at label 2 can still forward the value.
                    frame.owner = this
                    frame.value = item
                    frame.label = 2
                    result = predicate.invoke(item, frame)
                    if (result === suspended) {
                        return suspended
                    }
                    owner = this
                }
                // True drops the value. For values a, b, c with predicate results true, true,
                // false, a and b are dropped, c sets the flag and is emitted, and later values
                // skip the predicate.
                if (result as Boolean) {
                    return done
                }
                (owner.primary as Ref.BooleanRef).element = true
                val downstream = owner.secondary as FlowCollector
                frame.owner = null
                frame.value = null
                frame.label = 3
                if (downstream.emit(item, frame) !== suspended) {
                    return done
                }
                done = suspended
                return done
            }
        }
    }

    /**
     * The flag comes from the caller, so its starting value and any sharing with other collectors
     * are decided outside this class.
     */
    constructor(matched: Ref.BooleanRef, downstream: FlowCollector, predicate: SuspendBody) {
        kind = 1
        primary = matched
        secondary = downstream
        action = predicate
    }
}
