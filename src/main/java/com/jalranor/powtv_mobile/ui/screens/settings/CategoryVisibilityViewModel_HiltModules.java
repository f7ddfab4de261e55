/*
 * Groups the two Hilt modules for CategoryVisibilityViewModel: KeyModule supplies a constant true
 * for this view model, and BindsModule declares the concrete class as a ViewModel binding.
 */
package com.jalranor.powtv_mobile.ui.screens.settings;

import androidx.lifecycle.ViewModel;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class CategoryVisibilityViewModel_HiltModules {
  private CategoryVisibilityViewModel_HiltModules() {
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {

      // Always true; KeyModule_ProvideFactory reads this value through its own static provide.
      return true;
    }
  }

  public static abstract class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(CategoryVisibilityViewModel vm);
  }
}
