package com.jalranor.powtv_mobile.data.session

/** Type de connexion : playlist M3U ou API Xtream. */
enum class LoginType { M3U, XTREAM }
