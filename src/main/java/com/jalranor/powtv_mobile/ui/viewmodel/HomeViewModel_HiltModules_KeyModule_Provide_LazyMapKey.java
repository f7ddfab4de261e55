package com.jalranor.powtv_mobile.ui.viewmodel;

/**
 * lazyClassKeyName must equal HomeViewModel's full class name for this marker to match.
 */
public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * A field of this type is being used as @LazyClassKey by HomeViewModel_HiltModules.KeyModule
   */
  static HomeViewModel keepFieldType;

  /**
   * The fully qualified class name that we use publicly via LazyClassKey#name
   */
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel";
}
