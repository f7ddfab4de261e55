/*
 * Registers TraktSheetViewModel with Hilt's view model maps. KeyModule adds a true entry under its
 * lazy class key to the key set, and BindsModule maps that same key to the TraktSheetViewModel
 * instance typed as ViewModel.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TraktSheetViewModel_HiltModules {
  private TraktSheetViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TraktSheetViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TraktSheetViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TraktSheetViewModel vm);
  }
}
