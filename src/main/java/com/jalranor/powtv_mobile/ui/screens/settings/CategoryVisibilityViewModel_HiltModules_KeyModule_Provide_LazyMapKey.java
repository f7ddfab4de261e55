/*
 * Records CategoryVisibilityViewModel's class name as a string key for the KeyModule provide
 * entry, with a typed static field that keeps a reference to the class.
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
public final class CategoryVisibilityViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CategoryVisibilityViewModel keepFieldType;

  // Has to stay identical to the view model's fully qualified name.
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.screens.settings.CategoryVisibilityViewModel";
}
