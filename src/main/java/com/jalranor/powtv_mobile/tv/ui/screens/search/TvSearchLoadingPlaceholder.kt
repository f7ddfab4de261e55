package com.jalranor.powtv_mobile.tv.ui.screens.search

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

// Loading slot for SubcomposeAsyncImage: fills the image area with a shimmer.
internal val TvSearchLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
    {
        ShimmerBox(Modifier.fillMaxSize())
    }
