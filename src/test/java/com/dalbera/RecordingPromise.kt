package com.dalbera

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import org.robolectric.Robolectric

/** Starts MainActivity and returns the native module that its host registered under [name]. */
fun startNativeModule(name: String): NativeModule =
    Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .reactActivityDelegate.currentReactContext.getNativeModule(name)

/** A Promise that records how it settled. */
class RecordingPromise : Promise {
  var value: Any? = null
  var code: String? = null
  var message: String? = null

  override fun resolve(value: Any?) {
    this.value = value
  }

  override fun reject(code: String?, message: String?) {
    this.code = code
    this.message = message
  }

  override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message)

  override fun reject(message: String?) = reject(null, message)

  override fun toString() = if (message != null) "rejected ${code ?: ""} $message" else "resolved $value"
}
