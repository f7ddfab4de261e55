package com.jalranor.powtv_mobile.ui.viewmodel;

/**
 * lazyClassKeyName must equal LicenseViewModel's full class name, or the map entry will not match.
 */
public final class LicenseViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * A field of this type is being used as @LazyClassKey by LicenseViewModel_HiltModules.BindsModule
   */
  static LicenseViewModel keepFieldType;

  /**
   * The fully qualified class name that we use publicly via LazyClassKey#name
   */
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.LicenseViewModel";
}
