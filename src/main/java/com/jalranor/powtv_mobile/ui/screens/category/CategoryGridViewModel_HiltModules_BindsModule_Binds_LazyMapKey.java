/*
 * String map key naming CategoryGridViewModel; it must equal the class's fully qualified name.
 */
package com.jalranor.powtv_mobile.ui.screens.category;

public final class CategoryGridViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
    public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.screens.category.CategoryGridViewModel";

    static CategoryGridViewModel keepFieldType;
}
