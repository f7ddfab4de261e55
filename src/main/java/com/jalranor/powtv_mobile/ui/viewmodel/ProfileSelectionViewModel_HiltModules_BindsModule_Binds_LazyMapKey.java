/*
 * Class name string serving as the lazy map key for BindsModule.binds; the typed static field ties
 * it to ProfileSelectionViewModel.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

public final class ProfileSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProfileSelectionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.ProfileSelectionViewModel";
}
