/*
 * Implemented by whatever owns a ViewModelStore; ViewModelProvider takes models from it.
 */
package androidx.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
