/*
 * Holds the string map key for the KeyModule entry, plus a field typed to SplashViewModel.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

public final class SplashViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SplashViewModel keepFieldType;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.SplashViewModel";
}
