/*
 * Holds FavoritesViewModel's class name as a string, which serves as the key-set module's lazy map
 * key.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

public final class FavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FavoritesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.FavoritesViewModel";
}
