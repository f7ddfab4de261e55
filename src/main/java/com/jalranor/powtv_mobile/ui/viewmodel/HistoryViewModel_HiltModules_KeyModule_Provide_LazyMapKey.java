package com.jalranor.powtv_mobile.ui.viewmodel;

/**
 * lazyClassKeyName must stay equal to HistoryViewModel's full class name for this marker entry to
 * match.
 */
public final class HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * A field of this type is being used as @LazyClassKey by HistoryViewModel_HiltModules.KeyModule
   */
  static HistoryViewModel keepFieldType;

  /**
   * The fully qualified class name that we use publicly via LazyClassKey#name
   */
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel";
}
