// Stand-in for React Native's ReactApplicationContext: the application context that keeps the
// native modules by name.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {
  private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();

  public ReactApplicationContext(Context context) {
    super(context);
  }

  /**
   * Unlike React Native, where the bridge's module registry supplies modules, here packages are
   * added directly and keyed by name.
   */
  public void addNativeModules(List<NativeModule> modules) {
    for (NativeModule module : modules) {
      mNativeModules.put(module.getName(), module);
    }
  }

  public NativeModule getNativeModule(String moduleName) {
    return mNativeModules.get(moduleName);
  }

  public Collection<NativeModule> getNativeModules() {
    return mNativeModules.values();
  }
}
