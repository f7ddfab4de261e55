/*
 * Lazy map key name for BindsModule.binds; the typed static field ties it to SearchViewModel.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

public final class SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SearchViewModel keepFieldType;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel";
}
