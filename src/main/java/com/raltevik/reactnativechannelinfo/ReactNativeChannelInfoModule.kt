/*
 * Exposes a promise-based method to JavaScript that reads the channel recorded by Walle for this
 * installed app, resolving with that string or rejecting when no channel info exists or its
 * channel is null or empty.
 */
package com.raltevik.reactnativechannelinfo

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.meituan.android.walle.WalleChannelReader

class ReactNativeChannelInfoModule internal constructor(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun getChannelId(promise: Promise) {
    val channelInfo = WalleChannelReader.getChannelInfo(reactApplicationContext)
    if (channelInfo != null) {
      val channel = channelInfo.channel
      if (!channel.isNullOrEmpty()) {
        promise.resolve(channel)
        return
      } else {
        promise.reject("channel_id is empty")
        return
      }
    }
    // Only reached when the reader returned null, since both inner branches return early.
    promise.reject("channelInfo is null")
  }

  companion object {
    /**
     * React Native registers the module under the string returned by getName, so JavaScript looks
     * it up by this value.
     */
    const val NAME = "ReactNativeChannelInfo"
  }
}
