/*
 * Delegates to the model's repository for popular TV, passing its Result through unchanged.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.TmdbTv

suspend fun fetchPopularTv(model: HomeViewModel): Result<List<TmdbTv>> = model.tmdbRepository.getPopularTv()
