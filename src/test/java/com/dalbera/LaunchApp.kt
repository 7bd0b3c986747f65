package com.dalbera

import com.facebook.react.bridge.ReactMethod
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start, run by `mvn -q test -Dtest=LaunchApp`: starts MainActivity, then calls each
 * @ReactMethod of the registered modules as the JS app would and prints how its promise settles.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
  @Test
  fun launch() {
    val delegate = Robolectric.buildActivity(MainActivity::class.java).setup().get().reactActivityDelegate
    println("main component: ${delegate.mainComponentName}")
    for (module in delegate.currentReactContext.nativeModules) {
      println("native module: ${module.name}")
      for (method in module.javaClass.methods.filter { it.isAnnotationPresent(ReactMethod::class.java) }) {
        val promise = RecordingPromise()
        method.invoke(module, promise)
        println("  ${module.name}.${method.name}: $promise")
      }
    }
  }
}
