package com.jalranor.powtv_mobile.ui.screens.series;

/**
 * Stores the key name of the view model binding as a string.
 */
public final class SeriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must stay equal to SeriesViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName =
      "com.jalranor.powtv_mobile.ui.screens.series.SeriesViewModel";

  static SeriesViewModel keepFieldType;
}
