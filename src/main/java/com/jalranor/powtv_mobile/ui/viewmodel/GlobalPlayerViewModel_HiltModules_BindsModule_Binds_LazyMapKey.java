/*
 * Holds GlobalPlayerViewModel's class name as a string, used as the binding module's lazy map key.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

public final class GlobalPlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static GlobalPlayerViewModel keepFieldType;

  public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel";
}
