/*
 * Defines three enum constants; their ordinals follow declaration order, COMPTE being 0.
 */
package com.jalranor.powtv_mobile.data.model

enum class ProprietaireLicence { COMPTE, APPAREIL, AUCUNE }
