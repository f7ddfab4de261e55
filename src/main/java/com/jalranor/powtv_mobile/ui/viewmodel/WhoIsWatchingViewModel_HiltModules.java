/*
 * Registers WhoIsWatchingViewModel with Hilt's view-model lookup through two map entries under the
 * same class key. KeyModule adds the class to the key set, and BindsModule maps that key to the
 * view model, exposed as ViewModel.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WhoIsWatchingViewModel_HiltModules {
  private WhoIsWatchingViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WhoIsWatchingViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is always true; only the key's presence matters.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WhoIsWatchingViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WhoIsWatchingViewModel vm);
  }
}
