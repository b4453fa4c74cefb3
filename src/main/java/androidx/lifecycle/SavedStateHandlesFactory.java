package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Factory that always builds an empty SavedStateHandlesVM.
 */
public final class SavedStateHandlesFactory implements ViewModelFactory {


    @Override
    public final ViewModel create(Class modelClass,
                        CreationExtras extras) {

        // modelClass and extras are ignored, and every call returns a new SavedStateHandlesVM.
        return new SavedStateHandlesVM();
    }



}
