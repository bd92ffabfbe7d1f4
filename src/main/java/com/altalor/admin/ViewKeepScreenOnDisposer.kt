/*
 * On dispose, clears the keep-screen-on flag of the held view.
 */
package com.altalor.admin

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

class ViewKeepScreenOnDisposer(private val view: View) : DisposableEffectResult {
  override fun dispose() {
    view.keepScreenOn = false
  }
}
