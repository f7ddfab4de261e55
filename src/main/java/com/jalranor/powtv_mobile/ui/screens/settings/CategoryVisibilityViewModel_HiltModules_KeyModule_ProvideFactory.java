/*
 * Exposes KeyModule's constant true as a Dagger Provider of Boolean. The create method returns the
 * one shared instance held by InstanceHolder. The get method boxes the result of the static
 * provide, which delegates to KeyModule.
 */
package com.jalranor.powtv_mobile.ui.screens.settings;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class CategoryVisibilityViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CategoryVisibilityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CategoryVisibilityViewModel_HiltModules.KeyModule.provide();
  }

  // The nested holder class delays building INSTANCE until create first touches it; the JVM runs
  // that initialisation only once.
  public static final class InstanceHolder {
    static final CategoryVisibilityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CategoryVisibilityViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
