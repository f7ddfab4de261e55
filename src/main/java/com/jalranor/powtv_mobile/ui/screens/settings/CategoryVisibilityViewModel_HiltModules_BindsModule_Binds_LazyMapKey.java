/*
 * Records CategoryVisibilityViewModel's fully qualified class name as a string key, beside a
 * static field typed as that class, which keeps a direct reference to it.
 */
package com.jalranor.powtv_mobile.ui.screens.settings;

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
public final class CategoryVisibilityViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CategoryVisibilityViewModel keepFieldType;

  // Must equal the view model's fully qualified name; moving or renaming the class means updating
  // this string.
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.screens.settings.CategoryVisibilityViewModel";
}
