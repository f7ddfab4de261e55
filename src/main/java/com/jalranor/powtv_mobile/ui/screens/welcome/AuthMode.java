package com.jalranor.powtv_mobile.ui.screens.welcome;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/// Modo de autenticacion: registro o inicio de sesion.
enum AuthMode {
    SignUp,
    Login
    ;

    /**
     * Built once from values(). getEntries returns this same instance on every call.
     */
    private static final EnumEntries<AuthMode> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<AuthMode> getEntries() {
        return $ENTRIES;
    }
}
