/*
 * Makes LanguageSelectViewModel reachable through Hilt's view-model lookup: BindsModule maps its
 * class key to the view model, and KeyModule records the same key in the key set with the value
 * true.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LanguageSelectViewModel_HiltModules {
  private LanguageSelectViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LanguageSelectViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(LanguageSelectViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key carries meaning here; the value is always true and marks the class as present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LanguageSelectViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
