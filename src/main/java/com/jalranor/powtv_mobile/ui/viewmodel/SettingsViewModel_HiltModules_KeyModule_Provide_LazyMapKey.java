/*
 * Holds the string map key for the KeyModule entry, plus a field typed to SettingsViewModel.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel";
}
