package androidx.lifecycle;

public final class v0_2 implements f1_2 {


    @Override
    public final ViewModel b(Class modelClass,
                        b2.c_2 extras) {

        // modelClass and extras are ignored, and every call returns a new z0_2.
        return new z0_2();
    }



}
