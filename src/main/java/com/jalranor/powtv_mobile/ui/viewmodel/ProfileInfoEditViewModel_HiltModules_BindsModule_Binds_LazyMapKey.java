/*
 * Class name string serving as the lazy map key for BindsModule.binds; the typed static field ties
 * it to ProfileInfoEditViewModel.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

public final class ProfileInfoEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProfileInfoEditViewModel keepFieldType;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.ProfileInfoEditViewModel";
}
