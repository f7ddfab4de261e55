/*
 * Stateless provider of the boxed true flag for CategoryGridViewModel's key. create() always
 * returns one shared instance, built when InstanceHolder is first touched, and both get() and
 * provide() delegate to KeyModule.provide().
 */
package com.jalranor.powtv_mobile.ui.screens.category;

import dagger.internal.Provider;

public final class CategoryGridViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
    @Override
    public Boolean get() {
        return provide();
    }

    public static CategoryGridViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return CategoryGridViewModel_HiltModules.KeyModule.provide();
    }

    public static final class InstanceHolder {
        static final CategoryGridViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CategoryGridViewModel_HiltModules_KeyModule_ProvideFactory();

        private InstanceHolder() {
        }
    }
}
