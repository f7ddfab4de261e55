/*
 * Records EditPlaylistViewModel's class name as a string key for the KeyModule provide entry, with
 * a typed static field that references the class.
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
public final class EditPlaylistViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static EditPlaylistViewModel keepFieldType;

  // Has to stay equal to the view model's fully qualified name.
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.screens.settings.EditPlaylistViewModel";
}
