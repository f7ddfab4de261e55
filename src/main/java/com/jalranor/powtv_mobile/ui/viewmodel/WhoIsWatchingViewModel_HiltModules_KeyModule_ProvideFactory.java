/*
 * Supplies KeyModule's key-set entry to Dagger through one shared factory. create returns a single
 * instance, and get defers to provide.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class WhoIsWatchingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WhoIsWatchingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WhoIsWatchingViewModel_HiltModules.KeyModule.provide();
  }

  // The holder is loaded on first access to INSTANCE, so the singleton is built lazily without
  // explicit locking.
  private static final class InstanceHolder {
    static final WhoIsWatchingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WhoIsWatchingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
