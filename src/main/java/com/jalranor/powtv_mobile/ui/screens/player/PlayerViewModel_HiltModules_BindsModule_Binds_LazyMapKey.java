/*
 * Ties the PlayerViewModel type, through a field left null, to its fully qualified class name
 * string.
 */
package com.jalranor.powtv_mobile.ui.screens.player;

public final class PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PlayerViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.screens.player.PlayerViewModel";
}
