package com.jalranor.powtv_mobile.ui.viewmodel;

/**
 * lazyClassKeyName must equal LiveTvViewModel's full class name, or the map entry will not match.
 */
public final class LiveTvViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * A field of this type is being used as @LazyClassKey by LiveTvViewModel_HiltModules.BindsModule
   */
  static LiveTvViewModel keepFieldType;

  /**
   * The fully qualified class name that we use publicly via LazyClassKey#name
   */
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel";
}
