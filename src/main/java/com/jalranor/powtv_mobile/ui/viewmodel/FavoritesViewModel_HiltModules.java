/*
 * Registers FavoritesViewModel with Hilt view-model injection using two Dagger modules keyed by
 * the same lazy class key.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FavoritesViewModel_HiltModules {
  private FavoritesViewModel_HiltModules() {}

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Contributes the class key to the key set. The constant true value carries no information
     * beyond presence.
     */
    @Provides
    @IntoMap
    @LazyClassKey(FavoritesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {return true;}
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Binds the injected FavoritesViewModel into the ViewModel map under that key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(FavoritesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FavoritesViewModel vm);
  }
}
