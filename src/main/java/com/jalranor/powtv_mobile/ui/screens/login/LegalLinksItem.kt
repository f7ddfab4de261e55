/*
 * Draws a horizontally centered column with a QR image on a white rounded tile, a short scan hint,
 * and a row holding two tappable legal labels. The UriHandler is passed in once at construction
 * and used by both labels, so each tap opens its fixed address through it. The composable is
 * called like a function with the lazy list's item scope.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.R

/** QR code and the privacy / terms links shown at the end of the login list. */
internal class LegalLinksItem(
    private val uriHandler: UriHandler
) {

    /**
     * Stacks the parts from the top; the 32 dp bottom padding leaves space below the block.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Modifier order matters here: the tile is 120 dp, the white rounded background is
            // drawn at that size, and the 10 dp padding comes after it, so the image gets a 100 dp
            // square inside the white area.
            Box(
                modifier = Modifier
                    .size(120.dp)
                    .background(Color.White, RoundedCornerShape(16.dp))
                    .padding(10.dp),
                contentAlignment = Alignment.Center
            ) {
                // Scaled to fill the padded tile; the description text is what accessibility
                // services announce for the image.
                Image(
                    painter = painterResource(R.drawable.qrcode),
                    contentDescription = "QR Code",
                    modifier = Modifier.fillMaxSize()
                )
            }
            // The spacers set the gaps: 16 dp between the tile and the hint, and 20 dp between the
            // hint and the links.
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.legal_scan_qr),
                modifier = Modifier.padding(horizontal = 24.dp),
                color = TextMuted,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(20.dp))
            Row(
                horizontalArrangement = Arrangement.Center
            ) {
                // Tapping this label hands the privacy address to the UriHandler, which opens it
                // outside the composable, usually in a browser.
                Text(
                    text = stringResource(R.string.privacy_policy),
                    modifier = Modifier.clickable {
                        uriHandler.openUri("https://media.example/privacy")
                    },
                    color = TextSec,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                // Bullet separator with spaces on both sides; it has no click handler, so only the
                // two labels respond to taps.
                Text(
                    text = "   \u2022   ",
                    color = TextMuted,
                    fontSize = 12.sp
                )
                // Styled like the privacy label, but opens the terms address.
                Text(
                    text = stringResource(R.string.terms_of_use),
                    modifier = Modifier.clickable {
                        uriHandler.openUri("https://media.example/terms")
                    },
                    color = TextSec,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
