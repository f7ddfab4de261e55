/*
 * Holds ready-made composable labels for the TV login screen. Each is a lambda with a RowScope
 * receiver that draws one full-width, centered Text from a string resource, so it fits any slot
 * typed @Composable RowScope.() -> Unit. Because they are vals in an object, every caller shares
 * the same lambda instances. Strings are resolved by stringResource during composition, so labels
 * follow the current locale and configuration.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.R

/**
 * Members are internal, so only code in this module can reach them.
 */
object TvLoginScreenSingletons {
    /**
     * fillMaxWidth with TextAlign.Center centers the label across the whole row instead of letting
     * it sit at the start.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.add_playlist),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }
    /**
     * Bold weight sets this label apart from the plain ones, and lambda-4, lambda-8 and lambda-10
     * use the same weight.
     */
    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.pair_new_code),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * maxLines = 1 with Ellipsis keeps a long translation on one line and cuts its end, so the row
     * never grows taller from wrapping.
     */
    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.pair_manual),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
    internal val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.login),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda-5`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.pair_qr_instead),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }
    internal val `lambda-6`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.logout),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }

    internal val `lambda-7`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.cancel),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }

    internal val `lambda-8`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.add),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Draws the same cancel label with the same styling as lambda-7.
     */
    internal val `lambda-9`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.cancel),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }

    internal val `lambda-10`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.validate),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
        )
    }
}
