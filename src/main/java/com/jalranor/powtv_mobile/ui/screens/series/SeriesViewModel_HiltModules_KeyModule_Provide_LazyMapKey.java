package com.jalranor.powtv_mobile.ui.screens.series;

/**
 * Stores the key name of the view model key as a string.
 */
public final class SeriesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Same string as the binds key, so both entries name one view model.
   */
  public static String lazyClassKeyName =
      "com.jalranor.powtv_mobile.ui.screens.series.SeriesViewModel";

  static SeriesViewModel keepFieldType;
}
