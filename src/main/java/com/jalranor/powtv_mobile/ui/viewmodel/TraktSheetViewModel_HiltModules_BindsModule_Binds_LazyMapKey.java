/*
 * Holds the string map key for the BindsModule entry, plus a field typed to TraktSheetViewModel.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

public final class TraktSheetViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TraktSheetViewModel keepFieldType;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel";
}
