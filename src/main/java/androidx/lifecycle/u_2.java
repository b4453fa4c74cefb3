package androidx.lifecycle;

public final class u_2 extends LifecycleCoroutineScope implements x_2 {


    public final Lifecycle a;
    public final d9.g_2 b;

    public u_2(Lifecycle lifecycle, d9.g_2 coroutineContext) {
        this.a = lifecycle;
        this.b = coroutineContext;

        if (coroutineContext == null) {
            throw new NullPointerException();
        }

        // If the lifecycle is already DESTROYED at construction, b(null) is sent at once on the
        // context element under w9.r_2.b.
        if (((b0_2) lifecycle).d == o_2.DESTROYED) {
            final w9.s0_2 receiver = (w9.s0_2) this.g().e(w9.r_2.b);

            if (receiver != null) {
                receiver.b(null);
            }
        }
    }

    @Override
    public final d9.g_2 g() {
        return this.b;
    }


    @Override
    public final void j(z_2 source, n_2 event) {

        // On any event at DESTROYED or lower, this removes itself before sending b(null), so no
        // further events reach it.
        if (((b0_2) a).d.compareTo(o_2.DESTROYED)
                <= 0) {

            a.b(this);
            final w9.s0_2 receiver =
                    (w9.s0_2) this
                            .g()
                            .e(w9.r_2.b);
            if (receiver != null) {
                receiver.b(null);
            }
        }
    }

}
