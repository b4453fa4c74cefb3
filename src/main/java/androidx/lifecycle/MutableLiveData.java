package androidx.lifecycle;

/** LiveData whose value anyone may set, from the main thread or (post, postValue) from any. */
public class MutableLiveData<T> extends LiveData<T> {
    public MutableLiveData(T value) {
        super(value);
    }

    public MutableLiveData() {
        super();
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    /** Unlike postValue, every value posted reaches the observers, in the order posted. */
    public void post(T value) {
        // Each value gets its own setValue: posting 1 and then 2 gives two deliveries. An inactive
        // observer later sees only 2.
        mainHandler().post(() -> setValue(value));
    }
}
