/*
 * Holds one Waiter and shows it as WaiterEB(...) in toString output.
 */
package coroutine;

import jobs.Waiter;

public final class WaiterWrapper {
    public final Waiter waiter;

    public WaiterWrapper(Waiter waiter) {
        this.waiter = waiter;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "WaiterEB(" + this.waiter + ')';
    }
}
