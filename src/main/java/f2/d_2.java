package f2;

import android.os.Bundle;

/** Gives the state to keep under its key when the owner saves. */
public interface d_2 {
    Bundle saveState();
}
