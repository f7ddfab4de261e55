/*
 * Ties the MoviesViewModel type, through a field left null, to its fully qualified class name
 * string.
 */
package com.jalranor.powtv_mobile.ui.screens.movies;

public final class MoviesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MoviesViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.screens.movies.MoviesViewModel";
}
