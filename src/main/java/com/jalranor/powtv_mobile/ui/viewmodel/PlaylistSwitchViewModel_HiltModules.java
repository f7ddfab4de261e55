/*
 * Registers PlaylistSwitchViewModel with Hilt's ViewModel lookup through two Dagger modules keyed
 * by the PlaylistSwitchViewModel class. BindsModule adds the injected PlaylistSwitchViewModel to
 * the ViewModel map. KeyModule adds the same class key to the key set with the value true.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlaylistSwitchViewModel_HiltModules {
  private PlaylistSwitchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PlaylistSwitchViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PlaylistSwitchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PlaylistSwitchViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
