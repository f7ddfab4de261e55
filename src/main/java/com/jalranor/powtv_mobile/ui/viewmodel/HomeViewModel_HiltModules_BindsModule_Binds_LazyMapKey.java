package com.jalranor.powtv_mobile.ui.viewmodel;

/**
 * lazyClassKeyName must equal HomeViewModel's full class name for the entry to match.
 */
public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * A field of this type is being used as @LazyClassKey by HomeViewModel_HiltModules.BindsModule
   */
  static HomeViewModel keepFieldType;

  /**
   * The fully qualified class name that we use publicly via LazyClassKey#name
   */
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel";
}
