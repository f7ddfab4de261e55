package com.jalranor.powtv_mobile.ui.screens.movies
