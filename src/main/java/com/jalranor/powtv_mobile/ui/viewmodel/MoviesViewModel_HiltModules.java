/*
 * Registers MoviesViewModel with Hilt's ViewModel lookup through two Dagger modules keyed by the
 * MoviesViewModel class. BindsModule puts the injected MoviesViewModel into the ViewModel map.
 * KeyModule adds the same class key to the key set with the value true.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MoviesViewModel_HiltModules {
  private MoviesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MoviesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MoviesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MoviesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
