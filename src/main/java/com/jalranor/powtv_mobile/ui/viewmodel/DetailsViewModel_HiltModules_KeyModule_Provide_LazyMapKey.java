package com.jalranor.powtv_mobile.ui.viewmodel;

public final class DetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DetailsViewModel keepFieldType;

  /**
   * Must equal DetailsViewModel's fully qualified name, because the map key is this string.
   */
  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel";
}
