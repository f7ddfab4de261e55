/*
 * Registers ProfileInfoEditViewModel with Hilt through two Dagger modules keyed by the same
 * LazyClassKey. BindsModule puts the injected instance into the HiltViewModelMap map as a
 * ViewModel, and KeyModule adds a constant true under that key to the HiltViewModelMap.KeySet map.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProfileInfoEditViewModel_HiltModules  {
  private ProfileInfoEditViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProfileInfoEditViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ProfileInfoEditViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProfileInfoEditViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
