/*
 * Ties the DownloadsViewModel type, through a field left null, to its fully qualified class name
 * string.
 */
package com.jalranor.powtv_mobile.ui.screens.downloads;

public final class DownloadsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DownloadsViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.screens.downloads.DownloadsViewModel";
}
