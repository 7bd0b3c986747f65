// Stand-in for react-native-bootsplash: shows the boot theme on the activity.
package com.zoontek.rnbootsplash

import android.app.Activity

object RNBootSplash {
  @JvmStatic
  fun init(activity: Activity, themeResId: Int) {
    activity.setTheme(themeResId)
  }
}
