package com.jalranor.powtv_mobile.ui.viewmodel;

/**
 * lazyClassKeyName must equal HistoryViewModel's full class name, or the map entry will not match.
 */
public final class HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * A field of this type is being used as @LazyClassKey by HistoryViewModel_HiltModules.BindsModule
   */
  static HistoryViewModel keepFieldType;

  /**
   * The fully qualified class name that we use publicly via LazyClassKey#name
   */
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel";
}
