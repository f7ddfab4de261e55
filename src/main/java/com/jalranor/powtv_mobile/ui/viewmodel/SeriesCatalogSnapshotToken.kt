/*
 * Gives Gson the full SeriesCatalogSnapshot type so it can be deserialized.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.google.gson.reflect.TypeToken

internal class SeriesCatalogSnapshotToken() : TypeToken<SeriesCatalogSnapshot>()
