/*
 * Groups SeriesViewModel's binding pieces: BindsModule exposes the view model as a ViewModel, and
 * KeyModule.provide always returns true.
 */
package com.jalranor.powtv_mobile.ui.screens.series;

import androidx.lifecycle.ViewModel;

public final class SeriesViewModel_HiltModules {
  private SeriesViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(SeriesViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
