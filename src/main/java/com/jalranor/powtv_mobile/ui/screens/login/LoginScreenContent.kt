/*
 * Lays out the login screen as a full-size centred LazyColumn with a bottom error banner and, when
 * requested, an add-playlist sheet. invoke builds the column and hands its scope to the
 * companion's lazyListContent, which adds items in a fixed order: header, account/licence block,
 * then either a loading row or the playlist section, then the add-playlist button and legal links.
 * The showAddDialog flag is shared: the add-playlist item receives it, and the sheet below the
 * list clears it on dismiss or after adding.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.data.model.LicenseCheckResponse
import com.jalranor.powtv_mobile.data.model.SupabasePlaylist
import com.jalranor.powtv_mobile.ui.viewmodel.LoginState
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel

import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle

// Content of the LoginScreen box: the scrolling login list, the error banner and the add-playlist sheet.
internal class LoginScreenContent(
    private val remotePlaylists: androidx.compose.runtime.State<List<SupabasePlaylist>>,
    private val showAddDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val currentUser: androidx.compose.runtime.State<com.jalranor.powtv_mobile.data.model.AuthUser?>,
    private val deviceInfo: androidx.compose.runtime.State<com.jalranor.powtv_mobile.data.model.DeviceInfo?>,
    private val licence: androidx.compose.runtime.State<com.jalranor.powtv_mobile.data.model.LicenseCheckResponse?>,
    private val uriHandler: androidx.compose.ui.platform.UriHandler,
    private val viewModel: LoginViewModel,
    private val dotScale: androidx.compose.runtime.State<Float>,
    private val entered: androidx.compose.runtime.MutableState<Boolean>,
    private val redLiquidGlass: HazeStyle,
    private val hazeState: HazeState,
    private val loginState: androidx.compose.runtime.State<LoginState>,
    private val thisBox: BoxScope
) {
    /**
     * Helpers take every state as a parameter rather than reading the instance fields, so invoke
     * passes each value through explicitly.
     */
    companion object {
        private fun echoInt(v: Int): Int = v
        private fun echoIndex(i: Int): Int = i
        private fun playlistKey(it: com.jalranor.powtv_mobile.data.model.SupabasePlaylist): Any = it.id
        private fun dismissAddDialog(showAddDialog: androidx.compose.runtime.MutableState<Boolean>) {
            showAddDialog.value = false
        }
        /**
         * Sends the sheet's input to the view model first, then clears the flag, which removes the
         * sheet on the next recomposition.
         */
        private fun addPlaylistAndClose(
            viewModel: LoginViewModel,
            showAddDialog: androidx.compose.runtime.MutableState<Boolean>,
            name: String,
            url: String,
            type: String,
            username: String?,
            password: String?
        ) {
            viewModel.addRemotePlaylist(name, type, url, username, password)
            showAddDialog.value = false
        }

        /**
         * Reading loginState.value and remotePlaylists.value while building the items means the
         * item set is rebuilt whenever either state changes.
         */
        private fun lazyListContent(
            scope: androidx.compose.foundation.lazy.LazyListScope,
            dotScale: androidx.compose.runtime.State<Float>,
            entered: androidx.compose.runtime.MutableState<Boolean>,
            currentUser: androidx.compose.runtime.State<com.jalranor.powtv_mobile.data.model.AuthUser?>,
            deviceInfo: androidx.compose.runtime.State<com.jalranor.powtv_mobile.data.model.DeviceInfo?>,
            viewModel: LoginViewModel,
            hazeState: HazeState,
            redLiquidGlass: HazeStyle,
            licence: androidx.compose.runtime.State<LicenseCheckResponse?>,
            loginState: androidx.compose.runtime.State<LoginState>,
            remotePlaylists: androidx.compose.runtime.State<List<SupabasePlaylist>>,
            showAddDialog: androidx.compose.runtime.MutableState<Boolean>,
            uriHandler: androidx.compose.ui.platform.UriHandler
        ) {
            scope.item {
                LoginHeaderContent(dotScale = dotScale, entered = entered)
            }
            // Account, device and licence details come right after the header and show in every
            // login state.
            scope.item {
                LoginScreenItemContent(
                    currentUser = currentUser,
                    deviceInfo = deviceInfo,
                    viewModel = viewModel,
                    hazeState = hazeState,
                    redLiquidGlass = redLiquidGlass,
                    licence = licence
                ).run { invoke() }
            }
            // The loading row and the playlist section are mutually exclusive; while loading, no
            // saved playlists or empty-state row are shown.
            if (loginState.value is LoginState.Loading) {
                scope.item {
                    LoadingItemContent(loginState = loginState).invoke(this)
                }
            }
            if (loginState.value !is LoginState.Loading) {
                val playlists = remotePlaylists.value
                // An empty list gets a single placeholder row instead of a header with no cards.
                if (playlists.isEmpty()) {
                    scope.item {
                        EmptyPlaylistsItem()
                    }
                } else {
                    scope.item {
                        SavedPlaylistsHeader()
                    }
                    // Playlists sharing an id appear once, so the lazy list keys stay unique
                    val deduped = playlists.distinctBy { it.id }
                    // Each row is keyed by its playlist id. For example, ids [a, b, a] dedupe to
                    // [a, b], giving count 2 and keys a then b.
                    scope.items(
                        count = deduped.size,
                        key = { index -> playlistKey(deduped[index]) }
                    ) { index ->
                        PlaylistItemsContent(items = deduped, viewModel = viewModel).invoke(this@items, index)
                    }
                }
            }
            // The add button and the legal links come after the loading row or the playlist
            // section, so they stay at the bottom of the list in every state.
            scope.item {
                AddPlaylistItemContent(
                    hazeState = hazeState,
                    redLiquidGlass = redLiquidGlass,
                    showAddDialog = showAddDialog
                ).invoke(this)
            }
            scope.item {
                LegalLinksItem(uriHandler = uriHandler).invoke(this)
            }
        }
    }

    @Composable
    operator fun invoke() {
        // Horizontal padding of 24dp applies to every item; there is no vertical padding, so the
        // first and last items reach the list edges.
        androidx.compose.foundation.lazy.LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 24.dp, vertical = 0.dp),
            horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
        ) {
            lazyListContent(
                scope = this,
                dotScale = dotScale,
                entered = entered,
                currentUser = currentUser,
                deviceInfo = deviceInfo,
                viewModel = viewModel,
                hazeState = hazeState,
                redLiquidGlass = redLiquidGlass,
                licence = licence,
                loginState = loginState,
                remotePlaylists = remotePlaylists,
                showAddDialog = showAddDialog,
                uriHandler = uriHandler
            )
        }
        // align is a BoxScope extension, so the banner needs the enclosing box's scope to pin
        // itself to the bottom centre. The offset lambdas return the full height unchanged, so the
        // banner slides up from one full height below and leaves the same way while fading.
        with(thisBox) { AnimatedVisibility(visible = loginState.value is LoginState.Error,
            modifier = Modifier.align(androidx.compose.ui.Alignment.BottomCenter),
            enter = slideInVertically(initialOffsetY = { echoInt(it) }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { echoIndex(it) }) + fadeOut()
        ) {
            LoginErrorContent(loginState = loginState).invoke(this)
        } }
        // The sheet stays composed only while the flag is true; dismissing it or adding a playlist
        // sets the flag to false and removes it.
        if (showAddDialog.value) {
            AddPlaylistSheet(onDismiss = { dismissAddDialog(showAddDialog = showAddDialog) }, onAdd = { name, type, url, u, p -> addPlaylistAndClose(viewModel = viewModel, showAddDialog = showAddDialog, name = name, type = type, url = url, username = u, password = p) })
        }
    }
}
