package androidx.lifecycle;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * One class holds eight separate suspend bodies chosen by e (0 to 7). h makes a new instance with
 * the same e for each call, and k runs the body for that e. Any e outside 0 to 6 takes the branch
 * for 7.
 */
public final class t_2 extends f9.h implements m9.p_2<Object, Object, Object> {
    public final int e;
    public final Object g_3;
    public Object f;

    /**
     * This constructor leaves f null for h to fill with the call argument. The four-argument one
     * fixes f as the owner instead.
     */
    public t_2(Object captured, d9.c_2 key, int kind) {
        super(2, key);
        this.e = kind;
        this.g_3 = captured;
    }

    public t_2(Object owner, Object captured, d9.c_2 key, int kind) {
        super(2, key);
        this.e = kind;
        this.f = owner;
        this.g_3 = captured;
    }

    @Override
    public final Object f(Object a, Object b) {
        // The casts of a and b depend on e, so each e must be given the argument types listed
        // here, or a ClassCastException follows. Only cases 3 and 6 pass k's result through. The
        // others always return a9.l.a.
        switch (this.e) {
            case 0:
                ((t_2) h((d9.c_2) b, (w9.s_2) a))
                        .k(a9.l.a);
                return a9.l.a;

            case 1:
                ((t_2) h((d9.c_2) b, (u1.b_2) a))
                        .k(a9.l.a);
                return a9.l.a;

            case 2:
                ((t_2) h((d9.c_2) b, (w9.s_2) a))
                        .k(a9.l.a);
                return a9.l.a;

            case 3:
                return ((t_2) h((d9.c_2) b, (q1.e1_2) a))
                        .k(a9.l.a);

            case 4:
                ((t_2) h((d9.c_2) b, (w9.s_2) a))
                        .k(a9.l.a);
                return a9.l.a;

            case 5:
                ((t_2) h((d9.c_2) b, (w9.s_2) a))
                        .k(a9.l.a);
                return a9.l.a;

            case 6:
                return ((t_2) h((d9.c_2) b, (u1.b_2) a))
                        .k(a9.l.a);

            default:
                ((t_2) h((d9.c_2) b, (w9.s_2) a))
                        .k(a9.l.a);
                return a9.l.a;
        }
    }

    @Override
    public final d9.c_2 h(d9.c_2 key, Object obj) {

        // Cases 2, 4 and 5 copy both f and g_3 and ignore obj. The rest keep g_3 and put obj in f,
        // which is where k reads the call argument.
        switch (this.e) {

            case 0: {
                final t_2 taskContinuation =
                        new t_2((u_2) this.g_3, key, 0);

                taskContinuation.f = obj;
                return taskContinuation;
            }

            case 1: {
                final t_2 taskContinuation =
                        new t_2((m9.l) this.g_3, key, 1);

                taskContinuation.f = obj;
                return taskContinuation;
            }

            case 2:
                return new t_2((com.valdano.intent.sdk.ui.belreBex.BelreBexActivity) this.f, (String) this.g_3, key, 2);

            case 3: {
                final t_2 taskContinuation =
                        new t_2((q1.e1_2) this.g_3, key, 3);

                taskContinuation.f = obj;
                return taskContinuation;
            }

            case 4:
                return new t_2((app.bridge.request.SdkServiceConnection) this.f, (IBinder) this.g_3, key, 4);

            case 5:
                return new t_2((app.bridge.request.SdkServiceConnection) this.f, (String) this.g_3, key, 5);

            case 6: {
                final t_2 taskContinuation =
                        new t_2((Set) this.g_3, key, 6);

                taskContinuation.f = obj;
                return taskContinuation;
            }

            default: {
                final t_2 taskContinuation =
                        new t_2((w6.e0_2) this.g_3, key, 7);

                taskContinuation.f = obj;
                return taskContinuation;
            }
        }
    }

    @Override
    public final Object k(Object result) {

        switch (this.e) {

            case 0: {
                m4.g_2.x(result);
                final w9.s_2 scope = (w9.s_2) this.f;
                final u_2 lifecycleBoundScope = (u_2) this.g_3;
                final Lifecycle lifecycle = lifecycleBoundScope.a;

                // The observer is added only at INITIALIZED or a later state. Below that, the
                // element under w9.r_2.b in the scope's context gets b(null), and an absent
                // element is skipped.
                if (((b0_2) lifecycle)
                        .d
                        .compareTo(o_2.INITIALIZED) >= 0) {
                    lifecycle.a(lifecycleBoundScope);
                } else {
                    final w9.s0_2 receiver =
                            (w9.s0_2) scope
                                    .g()
                                    .e(w9.r_2.b);

                    if (receiver != null) {
                        receiver.b(null);
                    }
                }

                return a9.l.a;
            }

            case 1: {
                m4.g_2.x(result);
                final u1.b_2 receiver = (u1.b_2) this.f;
                ((m9.l) this.g_3).g(receiver);
                return a9.l.a;
            }

            case 2: {
                m4.g_2.x(result);
                final com.valdano.intent.sdk.ui.belreBex.BelreBexActivity owner = (com.valdano.intent.sdk.ui.belreBex.BelreBexActivity) this.f;
                final String data = (String) this.g_3;

                final belrebex.BaseBelreBexViewModel viewModel = owner.belreBexBaseViewModel;
                // A null view model goes to n9.i.d and then throw null, so postValue is never reached
                // with a null target.
                if (viewModel == null) {

                    n9.i.d("b2BPgBaseViewModel");
                    throw null;
                }

                viewModel.resultData.postValue(
                        new state.PgEvent(new state.RawResponse(data))
                );

                return a9.l.a;
            }

            case 3: {
                m4.g_2.x(result);
                final q1.e1_2 state = (q1.e1_2) this.f;
                final q1.e1_2 other = (q1.e1_2) this.g_3;

                // This is true only for a q1.c_2 whose a does not exceed other's a. For example, 2
                // against 2 gives true and 3 against 2 gives false.
                return state instanceof q1.c_2 && state.a <= other.a;
            }

            case 4: {

                final app.bridge.request.SdkServiceConnection connection = (app.bridge.request.SdkServiceConnection) this.f;

                m4.g_2.x(result);

                // response stays null unless the transaction returns a reply. The finally block
                // therefore hands sendResponse either that reply or null, and unbind runs on
                // every path.
                String response = null;

                try {
                    try {

                        final androidx.fragment.app.m_2 request = connection.request;
                        final String action = (String) request.a;
                        final String data = request.c();

                        "sending constraints: ".concat(data);
                        logging.Logger.f("SdkToApp", "Making req : ".concat(action), null);

                        final IBinder binder = (IBinder) this.g_3;
                        final int unused = b.b_2.c;
                        final b.c_2 bridge;
                        // A null binder leaves bridge null. The cast and getClass below then end
                        // in the logged error path.
                        if (binder == null) {
                            bridge = null;
                        } else {
                            final IInterface localInterface =
                                    binder.queryLocalInterface("com.valdano.app.external.sdksupport.MerchantBridge");
                            // A local implementation is used directly only when it is a b.c_2.
                            // Otherwise the raw binder is wrapped in b.a_2.
                            bridge = localInterface != null && localInterface instanceof b.c_2
                                    ? (b.c_2) localInterface
                                    : new b.a_2(binder);
                        }

                        final String packageName = app.events.SdkContext.appContext.getPackageName();
                        final b.a_2 proxy = (b.a_2) bridge;

                        proxy.getClass();

                        final Parcel obtain = Parcel.obtain();
                        final Parcel obtain1 = Parcel.obtain();
                        final String reply;

                        try {

                            // The interface token must come first, then action, data and package
                            // name in the order the receiving side reads them. Flags 0 make the
                            // transact call wait for the reply.
                            obtain.writeInterfaceToken("com.valdano.app.external.sdksupport.MerchantBridge");
                            obtain.writeString(action);
                            obtain.writeString(data);
                            obtain.writeString(packageName);
                            proxy.c.transact(1, obtain, obtain1, 0);
                            // A remote exception is rethrown here before any reply string is read.
                            obtain1.readException();
                            reply = obtain1.readString();

                        } finally {

                            // Both parcels are recycled even when transact or readException
                            // throws. On that path reply stays unset, so response remains null.
                            obtain1.recycle();
                            obtain.recycle();
                        }

                        response = reply;

                        g.e_2.e(response, action);
                    } catch (final Exception e) {

                        logging.Logger.f("SdkToApp",
                                "error in communication",
                                e);
                    }
                } finally {
                    connection.sendResponse(response);
                    connection.unbind();
                }

                return a9.l.a;
            }

            case 5: {
                m4.g_2.x(result);
                ((m9.l) ((app.bridge.request.SdkServiceConnection) this.f)
                        .listener)
                        .g((String) this.g_3);

                return a9.l.a;
            }

            case 6: {

                m4.g_2.x(result);

                final Iterable preferenceKeys =
                        ((u1.b_2) this.f)
                                .a()
                                .keySet();

                final ArrayList keyNames =
                        new ArrayList(b9.k_2.I(preferenceKeys, 10));

                final Iterator iterator = preferenceKeys.iterator();

                while (iterator.hasNext()) {
                    final u1.e_2 key = (u1.e_2) iterator.next();
                    // Membership below is checked against each key's a, not against the key
                    // objects.
                    keyNames.add(key.a);
                }

                final Set keys = (Set) this.g_3;

                // The marker set is matched by identity and yields true without looking at any
                // names. An empty requested set yields false.
                if (keys == t1.j_2.a) {
                    return Boolean.TRUE;
                } else {
                    // True when any of the requested keys is absent from the current key names
                    boolean hasMissingKey = false;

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
                m4.g_2.x(result);
                final w9.s_2 receiver = (w9.s_2) this.f;
                final w6.e0_2 block = (w6.e0_2) this.g_3;
                final d9.g_2 context = receiver.g();

                try {
                    if (false) {
                        throw new InterruptedException();
                    }

                    final w9.h1_2 eventLoop = new w9.h1_2();
                    final w9.s0_2 job =
                            (w9.s0_2) context.e(w9.r_2.b);

                    if (job != null) {
                        // The result of w9.u_2.j is kept in eventLoop.f. A context lacking the
                        // w9.r_2.b element fails before block runs.
                        eventLoop.f =
                                w9.u_2.j(job, true, eventLoop);
                    } else {
                        throw new IllegalStateException(("Current context doesn't contain Job in it: " + context).toString());
                    }

                    // Any interruption state other than 0, 2 or 3 is invalid
                    final AtomicIntegerFieldUpdater updater = w9.h1_2.g;
                    int state;
                    // A read of 0 is confirmed by a compare-and-set to 0. The loop repeats only if
                    // another thread changed the state in between.
                    do {
                        state = updater.get(eventLoop);
                        if (state != 0) {
                            if (state != 2 && state != 3) {
                                w9.h1_2.n(state);
                                throw null;
                            }
                            break;
                        }
                    } while (!updater.compareAndSet(eventLoop, state, 0));

                    try {
                        block.a();
                    } finally {
                        // m runs whether block.a returns or throws.
                        eventLoop.m();
                    }
                    return a9.l.a;
                } catch (InterruptedException cause) {
                    // The interruption is rethrown as a CancellationException with the original as
                    // its cause.
                    final CancellationException cancellation =
                            new CancellationException("Blocking call was interrupted due to parent cancellation");
                    cancellation.initCause(cause);
                    throw cancellation;
                }
            }
        }
    }
}
