package androidx.lifecycle;

/** LiveData whose value anyone may set; post is postValue under the name some callers use. */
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

    public void post(T value) {
        postValue(value);
    }
}
