/*
 * Declares a shared name-length constant, reachable from Java through the ProfileKt class.
 */
@file:JvmName("ProfileKt")

package com.jalranor.powtv_mobile.data.model

const val MAX_PLAYLIST_NAME = 28
