package com.jalranor.powtv_mobile.tv.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Génère un QR code (ZXing) et l'affiche nettement. Le bitmap est produit
 * en mémoire puis affiché en filtrage nul (pixels nets) ; rien n'est affiché
 * si l'encodage échoue.
 */
@Composable
fun QrCodeImage(
    content: String,
    modifier: Modifier = Modifier,
    size: Int = 512,
) {
    // The code is re-encoded only when content or size changes. A failed encode yields null, and
    // then nothing is drawn.
    val bitmap = remember(content, size) { genererQr(content, size) } ?: return
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Fit,
        // Filtrage nul = on garde les modules nets, pas de flou d'interpolation.
        filterQuality = FilterQuality.None,
    )
}

private fun genererQr(content: String, pixels: Int): Bitmap? = runCatching {
    val hints =
        mapOf(
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.L,
            EncodeHintType.MARGIN to 0,
            EncodeHintType.CHARACTER_SET to "UTF-8",
        )
    val matrice = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, pixels, pixels, hints)
    // The bitmap takes the matrix's own dimensions, which can be larger than the requested pixels.
    val w = matrice.width
    val h = matrice.height
    // Row-major fill maps index i to (i % w, i / w). For example, w = 512 and i = 513 gives (1,
    // 1).
    val pixelsTab = IntArray(w * h) { i ->
        if (matrice[i % w, i / w]) BLACK else WHITE
    }
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
        it.setPixels(pixelsTab, 0, w, 0, 0, w, h)
    }
}.getOrNull()

/**
 * toInt() is needed because 0xFF000000 is out of Int range as a literal.
 */
private const val BLACK = 0xFF000000.toInt()
private const val WHITE = 0xFFFFFFFF.toInt()
