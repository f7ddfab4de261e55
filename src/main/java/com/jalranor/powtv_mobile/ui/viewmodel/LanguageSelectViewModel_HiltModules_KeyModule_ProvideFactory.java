/*
 * Exposes KeyModule.provide as a Factory of Boolean. create returns one shared instance, and get
 * boxes the result of provide, which is true.
 */
package com.jalranor.powtv_mobile.ui.viewmodel;

import dagger.internal.Factory;

public final class LanguageSelectViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LanguageSelectViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LanguageSelectViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built on first use of create, and class initialisation makes that
   * happen only once.
   */
  private static final class InstanceHolder {
    static final LanguageSelectViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LanguageSelectViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
