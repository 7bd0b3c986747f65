/*
 * Hands React Native one channel-info module per context; the tests fetch it by its NAME and call
 * getChannelId on it.
 */
package com.raltevik.reactnativechannelinfo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class ReactNativeChannelInfoPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(ReactNativeChannelInfoModule(reactContext))
}
