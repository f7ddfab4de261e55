package com.jalranor.powtv_mobile.ui.viewmodel;

/**
 * lazyClassKeyName must equal LanguageSelectViewModel's full class name for this marker to match.
 */
public final class LanguageSelectViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * A field of this type is being used as @LazyClassKey by LanguageSelectViewModel_HiltModules.KeyModule
   */
  static LanguageSelectViewModel keepFieldType;

  /**
   * The fully qualified class name that we use publicly via LazyClassKey#name
   */
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.LanguageSelectViewModel";
}
