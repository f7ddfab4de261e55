package com.jalranor.powtv_mobile.ui.viewmodel

import com.google.gson.reflect.TypeToken

// Gson type token for reading a MovieCatalogSnapshot from the disk cache.
internal class MovieCatalogSnapshotToken : TypeToken<MovieCatalogSnapshot>()
