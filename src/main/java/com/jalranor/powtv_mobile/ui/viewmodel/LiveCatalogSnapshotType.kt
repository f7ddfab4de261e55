package com.jalranor.powtv_mobile.ui.viewmodel

import com.google.gson.reflect.TypeToken

/** Type Gson pour désérialiser un [LiveCatalogSnapshot]. */
internal class LiveCatalogSnapshotType : TypeToken<LiveCatalogSnapshot>()
