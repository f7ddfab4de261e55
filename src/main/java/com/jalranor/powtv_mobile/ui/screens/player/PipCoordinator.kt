package com.jalranor.powtv_mobile.ui.screens.player

/**
 * Signal de coordination pour l'entree en PiP systeme, partage via un
 * simple champ volatile.
 */
object PipCoordinator {
    /**
     * Volatile, so a write on one thread is seen by later reads on any thread. There is no
     * compare-and-set, so with concurrent writers the last write wins.
     */
    @Volatile
    var systemPipRequested: Boolean = false
}
