package androidx.lifecycle;

/** Lifecycle of an owner: a adds an observer, b removes it; each observer gets the events (x_2.j). */
public abstract class Lifecycle {
    public abstract void a(x_2 observer);

    public abstract void b(x_2 observer);

    public abstract o_2 getCurrentState();
}
