/*
 * Supplies KeyModule's constant true as a Boolean through one shared factory instance.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import dagger.internal.Factory;

public final class TraktSheetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TraktSheetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The JVM initializes InstanceHolder at most once, on first use, so every create() returns the
    // same object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TraktSheetViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TraktSheetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TraktSheetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
