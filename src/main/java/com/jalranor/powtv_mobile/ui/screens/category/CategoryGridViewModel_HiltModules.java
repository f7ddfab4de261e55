/*
 * Groups two module shapes: BindsModule exposes CategoryGridViewModel as a ViewModel, and
 * KeyModule supplies the always-true flag registered under its key.
 */
package com.jalranor.powtv_mobile.ui.screens.category;

import androidx.lifecycle.ViewModel;

public final class CategoryGridViewModel_HiltModules {
    private CategoryGridViewModel_HiltModules() {
    }

    public static abstract class BindsModule {
        private BindsModule() {
        }

        public abstract ViewModel binds(CategoryGridViewModel vm);
    }

    public static final class KeyModule {
        private KeyModule() {
        }

        public static boolean provide() {
            return true;
        }
    }
}
