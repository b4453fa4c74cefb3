package androidx.lifecycle;

public final class u0 implements x_2 {

    public final t0_2 b;
    public final String a;

    public boolean c;

    public u0(String key, t0_2 handle) {
        this.a = key;
        this.b = handle;
    }

    public final void a(f2.e_2 registry, Lifecycle lifecycle) {

        registry.getClass();
        lifecycle.getClass();

        // A repeated call fails in a0.a_2.q (IllegalStateException) without registering again.
        // ON_DESTROY clears c, so attaching works again after that.
        if (this.c) {
            a0.a_2.q("Already attached to lifecycleOwner");
            return;
        }

        this.c = true;
        lifecycle.a(this);
        f2.d_2 provider = b.e;

        registry.registerSavedStateProvider(a, provider);
    }

    @Override
    public final void j(z_2 source, n_2 event) {

        if (event == n_2.ON_DESTROY) {

            c = false;
            source.getLifecycle().b(this);
        }
    }

}
