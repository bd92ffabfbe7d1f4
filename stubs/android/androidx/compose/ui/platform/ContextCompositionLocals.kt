// Stand-in for the Android-only composition locals of androidx.compose.ui.platform, which Compose
// for the desktop lacks: setContent (stubs) provides the activity and its decor view.
package androidx.compose.ui.platform

import android.content.Context
import android.view.View
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

val LocalView = staticCompositionLocalOf<View> { error("CompositionLocal LocalView not present") }
