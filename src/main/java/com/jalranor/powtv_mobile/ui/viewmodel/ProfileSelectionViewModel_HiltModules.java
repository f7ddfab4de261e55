/*
 * Registers ProfileSelectionViewModel with Hilt through two Dagger modules sharing one
 * LazyClassKey. BindsModule binds the injected instance into the HiltViewModelMap map as a
 * ViewModel, and KeyModule contributes a constant true under the same key to the
 * HiltViewModelMap.KeySet map.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProfileSelectionViewModel_HiltModules  {
  private ProfileSelectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProfileSelectionViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ProfileSelectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProfileSelectionViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
