/*
 * Starts MainActivity under Robolectric and checks its boot theme, its main component lodi, and
 * the names of its native modules in package order.
 */
package com.dalbera

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun startsLodiWithBootThemeAndBothModules() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    assertEquals(R.style.BootTheme, shadowOf(activity).callGetThemeResId())
    val delegate = activity.reactActivityDelegate
    assertEquals("lodi", delegate.mainComponentName)
    // The context keeps modules in insertion order, so this also checks their order.
    assertEquals(
        listOf("QualaVo", "ReactNativeChannelInfo"),
        delegate.currentReactContext.nativeModules.map { it.name })
  }
}
