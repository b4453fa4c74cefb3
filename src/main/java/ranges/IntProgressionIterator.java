/*
 * Iterates an integer progression, returning boxed Integers from first toward last by step. It
 * stops after returning the value equal to last, and remove is not supported.
 */
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator, kotlin.jvm.internal.markers.KMappedMarker {
    public final int step;

    public final int last;

    public boolean hasNextValue;

    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean hasElements = false;
        // Applies the same emptiness rule as IntProgression.isEmpty, negated: there are elements
        // when stepping from first can move toward last.
        if (step > 0 ? first <= last : first >= last) {
            hasElements = true;
        }
        this.hasNextValue = hasElements;
        // For an empty range, next is set to last. The first call to next() then takes the
        // last-value branch, finds hasNextValue false and throws NoSuchElementException.
        this.next = !hasElements ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNextValue;
    }

    @Override
    public final Object next() {
        int value = this.next;
        // Iteration ends only on an exact match with last, so last must be reachable from first in
        // whole steps. For example, first 1, last 7 and step 3 give 1, 4, 7, and a further call
        // throws.
        if (value == this.last) {
            if (!this.hasNextValue) {
                throw new NoSuchElementException();
            }
            this.hasNextValue = false;
        } else {
            // next holds the value for the following call. Once last has been returned it stays at
            // last, with hasNextValue false.
            this.next = this.step + value;
        }
        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
