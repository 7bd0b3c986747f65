package com.dalbera

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.zoontek.rnbootsplash.RNBootSplash

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "lodi"

  /**
   * Returns the instance of the [ReactActivityDelegate], created with the Fabric flag from
   * [DefaultNewArchitectureEntryPoint].
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)

    /**
     * Splash setup runs before super.onCreate, so it comes before React's own setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
    // Register RNBootSplash with the boot theme style
    RNBootSplash.init(this, R.style.BootTheme)

    // Passing null instead of savedInstanceState drops any saved state, so a recreated activity
    // always starts fresh.
    super.onCreate(null)
  }
}
