package com.jalranor.powtv_mobile.ui.screens.movies

import com.google.gson.reflect.TypeToken

/**
 * Subclassing TypeToken keeps the generic type so Gson can rebuild the payload.
 */
private class MoviesCachePayloadType : TypeToken<MoviesViewModel.MoviesCachePayload>()
