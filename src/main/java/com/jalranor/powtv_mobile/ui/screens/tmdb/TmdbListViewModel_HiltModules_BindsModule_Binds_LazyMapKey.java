/*
 * Records TmdbListViewModel's fully qualified class name as a string key, with a static field
 * typed as that class that keeps a direct reference to it.
 */
package com.jalranor.powtv_mobile.ui.screens.tmdb;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized",
    "ClassNewInstance"
})
public final class TmdbListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TmdbListViewModel keepFieldType;

  // Must match the view model's package and class name; update it if the class moves.
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.screens.tmdb.TmdbListViewModel";
}
