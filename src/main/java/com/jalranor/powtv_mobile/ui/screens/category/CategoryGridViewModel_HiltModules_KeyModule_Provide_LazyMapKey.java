/*
 * Key for the KeyModule flag; it must equal the binds entry's class-name string.
 */
package com.jalranor.powtv_mobile.ui.screens.category;

public final class CategoryGridViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
    public static String lazyClassKeyName = "com.jalranor.powtv_mobile.ui.screens.category.CategoryGridViewModel";

    static CategoryGridViewModel keepFieldType;
}
