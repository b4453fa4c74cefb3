package androidx.lifecycle;

/** View model factory: builds the model of the given class. */
public interface f1_2 {
    ViewModel b(Class modelClass, b2.c_2 extras);
}
