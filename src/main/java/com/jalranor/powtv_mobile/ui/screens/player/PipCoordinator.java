package com.jalranor.powtv_mobile.ui.screens.player;

import androidx.compose.runtime.internal.StabilityInferred;

/**
 * Signal de coordination pour l'entree en PiP systeme, partage via un
 * simple champ volatile.
 */
@StabilityInferred(
   parameters = 0
)
public final class PipCoordinator {
   public static final PipCoordinator INSTANCE;
   /**
    * Volatile, so a write on one thread is seen by later reads on any thread. There is no
    * compare-and-set, so with concurrent writers the last write wins.
    */
   private static volatile boolean systemPipRequested;
   public static final int $stable;

   static {
      PipCoordinator coordinator = new PipCoordinator();
      INSTANCE = coordinator;
      $stable = 8;
   }

   private PipCoordinator() {
   }

   public final boolean getSystemPipRequested() {
      return systemPipRequested;
   }

   public final void setSystemPipRequested(boolean requested) {
      // Plain overwrite with no check. Repeating the same value changes nothing.
      systemPipRequested = requested;
   }
}
