package com.jalranor.powtv_mobile.tv.ui.screens.settings

/** Catégories d'options de réglages. */
internal enum class Choix { PAGE_DEMARRAGE, TAMPON, MOTEUR_LIVE, MOTEUR_VOD, TAILLE_ST, COULEUR_ST, SAUT, DNS }
