package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

/** View model factory: builds the model of the given class. */
public interface ViewModelFactory {
    /**
     * ViewModelProvider always passes a new, empty CreationExtras here.
     */
    ViewModel create(Class modelClass, CreationExtras extras);
}
