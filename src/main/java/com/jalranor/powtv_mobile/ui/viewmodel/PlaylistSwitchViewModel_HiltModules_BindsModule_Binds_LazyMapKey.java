/*
 * Pairs the PlaylistSwitchViewModel type with its fully qualified name, the string used as its
 * BindsModule map key.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

public final class PlaylistSwitchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PlaylistSwitchViewModel keepFieldType;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.PlaylistSwitchViewModel";
}
