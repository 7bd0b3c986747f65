/*
 * Hands React Native one QualaVoModule per context, the module that the tests fetch by
 * QualaVoModule.NAME.
 */
package com.qualavo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class QualaVoPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(QualaVoModule(reactContext))
}
