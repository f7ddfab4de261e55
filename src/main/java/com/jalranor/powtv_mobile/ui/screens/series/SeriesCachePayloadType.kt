/*
 * Carries the generic SeriesCachePayload type so Gson can deserialize it.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.google.gson.reflect.TypeToken

class SeriesCachePayloadType : TypeToken<SeriesViewModel.SeriesCachePayload>()
