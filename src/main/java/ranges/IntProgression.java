/*
 * Integer progressions from first to last by step, with value semantics. The first, last and step
 * fields come from Progression and are read directly here. An empty progression prints like any
 * other, for example 1..0.
 */
package ranges;

/**
 * Emptiness follows the step's direction; equality looks at first, last and step.
 */
public final class IntProgression extends Progression {
    /**
     * EMPTY is 1..0 with step 1, which is empty because first is greater than last and the step is
     * positive.
     */
    public static final IntProgression EMPTY = new IntProgression(1, 0, 1);

    @Override
    public final boolean equals(Object o) {
        if (o instanceof IntProgression) {
            // Two empty progressions are equal whatever their bounds, so 5..1 step 1 equals 1..0
            // step 1. If only one is empty, the field comparison fails, because identical fields
            // would give identical emptiness.
            if (!isEmpty() || !((IntProgression) o).isEmpty()) {
                Progression other = (IntProgression) o;
                int first = other.first;
                if (this.first != first || this.last != other.last || this.step != other.step) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // The hash leaves out step. equals still agrees with it because equal non-empty
        // progressions share first and last. For example, 2..5 hashes to 5 + 62 = 67.
        return this.last + (this.first * 31);
    }

    @Override
    public final boolean isEmpty() {
        // Step 0 takes the second branch, so it counts as empty only when first is less than last.
        // For step -1, 5..1 is not empty but 1..5 is.
        return this.step > 0 ? this.first > this.last : this.first < this.last;
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }

    public IntProgression(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }
}
