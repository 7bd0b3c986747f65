/*
 * Gives React Native a host listing the app's two packages, which build the native modules that
 * the JS side reaches by name.
 */
package com.dalbera

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.qualavo.QualaVoPackage
import com.raltevik.reactnativechannelinfo.ReactNativeChannelInfoPackage

class MainApplication : Application(), ReactApplication {

  /** The host whose packages register the app's native modules. */
  override val reactNativeHost: ReactNativeHost =
      object : ReactNativeHost(this) {
        // This order is the module order that MainActivityTest asserts, with QualaVo first.
        override fun getPackages(): List<ReactPackage> =
            listOf(QualaVoPackage(), ReactNativeChannelInfoPackage())
      }
}
