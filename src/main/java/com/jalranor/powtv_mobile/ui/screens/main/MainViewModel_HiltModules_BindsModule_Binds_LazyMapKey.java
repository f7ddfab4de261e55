/*
 * Ties the MainViewModel type, through a field left null, to its fully qualified class name
 * string.
 */
package com.jalranor.powtv_mobile.ui.screens.main;

public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MainViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.screens.main.MainViewModel";
}
