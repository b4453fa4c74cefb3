package androidx.lifecycle;

/** State that outlives one view of its owner; onCleared runs when the owner's store is cleared. */
public abstract class ViewModel {
    protected void onCleared() {
    }

    /**
     * Package-private: only ViewModelStore calls it, when the model is displaced or the store is
     * cleared.
     */
    final void clear() {
        onCleared();
    }
}
