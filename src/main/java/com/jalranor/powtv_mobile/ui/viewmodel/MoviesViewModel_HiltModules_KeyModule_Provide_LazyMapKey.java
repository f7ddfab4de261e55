/*
 * Pairs the MoviesViewModel type with its fully qualified name, the string used as its KeyModule
 * map key.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

public final class MoviesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MoviesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel";
}
