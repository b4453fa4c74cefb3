package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the payment screen and its page fragment: the screen posts scripts to run and dialog
 * answers to events, the fragment observes the same stream as state.
 */
public final class WebViewModel extends ViewModel {
    public final MutableLiveData<Object> events = new MutableLiveData<>();

    /**
     * Returns the same object as events, so a post to one is seen through the other.
     */
    public MutableLiveData<Object> getState() {
        return events;
    }
}
