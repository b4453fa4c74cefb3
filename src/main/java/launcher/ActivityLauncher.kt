package launcher

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/** The merchant's launcher for the payment screen, as registerForActivityResult gives it. */
typealias ActivityLauncher = ActivityResultLauncher<Intent>
