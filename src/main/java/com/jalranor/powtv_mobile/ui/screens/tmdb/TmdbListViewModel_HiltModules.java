/*
 * Groups the two Hilt modules for TmdbListViewModel: KeyModule supplies a constant true for this
 * view model, and BindsModule declares the concrete class as a ViewModel binding.
 */
package com.jalranor.powtv_mobile.ui.screens.tmdb;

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
public final class TmdbListViewModel_HiltModules {
  private TmdbListViewModel_HiltModules() {
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {

      // Always true; TmdbListViewModel_HiltModules_KeyModule_ProvideFactory returns this value.
      return true;
    }
  }

  public static abstract class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(TmdbListViewModel vm);
  }
}
