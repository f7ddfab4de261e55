/*
 * Groups two nested classes for MoviesViewModel: KeyModule.provide() returns a constant true, and
 * BindsModule declares an abstract binds() that exposes the view model as ViewModel.
 */
package com.jalranor.powtv_mobile.ui.screens.movies;

import androidx.lifecycle.ViewModel;

public final class MoviesViewModel_HiltModules {
  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(MoviesViewModel vm);
  }

  private MoviesViewModel_HiltModules() {
  }
}
