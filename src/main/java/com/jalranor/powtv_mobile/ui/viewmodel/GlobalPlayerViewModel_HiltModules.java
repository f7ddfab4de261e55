/*
 * Exposes GlobalPlayerViewModel to Hilt view-model injection through a key-set module and a
 * binding module that share one lazy class key.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GlobalPlayerViewModel_HiltModules {
  private GlobalPlayerViewModel_HiltModules() {}

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Puts the class key in the key set. The value is always true and only marks that the key is
     * present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(GlobalPlayerViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {return true;}
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Binds the injected GlobalPlayerViewModel into the ViewModel map under the same key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(GlobalPlayerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(GlobalPlayerViewModel vm);
  }
}
