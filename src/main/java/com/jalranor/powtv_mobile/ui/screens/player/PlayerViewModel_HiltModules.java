package com.jalranor.powtv_mobile.ui.screens.player;

import androidx.lifecycle.ViewModel;

public final class PlayerViewModel_HiltModules {
  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      // Constant true. Nothing here depends on the player screen.
      return true;
    }
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract, never invoked here. It offers PlayerViewModel under the ViewModel type.
     */
    public abstract ViewModel binds(PlayerViewModel vm);
  }

  private PlayerViewModel_HiltModules() {
  }
}
