// Stand-in for React Native's ReactActivityDelegate: builds the native modules of the application's
// packages and shows a plain root view for the main component; no JS runs.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;
  private ReactApplicationContext mReactContext;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  public ReactApplicationContext getCurrentReactContext() {
    return mReactContext;
  }

  protected void onCreate(Bundle savedInstanceState) {
    ReactNativeHost host = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    mReactContext = new ReactApplicationContext(mActivity.getApplication());
    for (ReactPackage reactPackage : host.getPackages()) {
      mReactContext.addNativeModules(reactPackage.createNativeModules(mReactContext));
    }
    TextView rootView = new TextView(mActivity);
    rootView.setText(mMainComponentName);
    mActivity.setContentView(rootView);
  }
}
