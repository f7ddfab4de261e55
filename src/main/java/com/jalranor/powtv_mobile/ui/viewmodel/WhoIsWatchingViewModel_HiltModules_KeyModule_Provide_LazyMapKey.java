package com.jalranor.powtv_mobile.ui.viewmodel;

// Holds the lazy class key name and keeps the ViewModel type referenced
@SuppressWarnings("all")
public final class WhoIsWatchingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal WhoIsWatchingViewModel's fully qualified name, or the key lookup misses.
   */
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel";

  static WhoIsWatchingViewModel keepFieldType;
}
