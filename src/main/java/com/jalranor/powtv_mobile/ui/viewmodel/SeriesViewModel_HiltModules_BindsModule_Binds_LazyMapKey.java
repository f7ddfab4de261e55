/*
 * Lazy map key name for BindsModule.binds; the typed static field ties it to SeriesViewModel.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

public final class SeriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SeriesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel";
}
