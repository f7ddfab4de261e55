/*
 * Holds the string map key for the BindsModule entry, plus a field typed to UpdateViewModel.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

public final class UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static UpdateViewModel keepFieldType;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.UpdateViewModel";
}
