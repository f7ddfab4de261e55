package com.jalranor.powtv_mobile.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.jalranor.powtv_mobile.core.R

object ExternalPlayer {
    /**
     * Tried in list order, so the first installed entry is the one launched.
     */
    private val VLC_PACKAGES = listOf("org.videolan.vlc", "org.videolan.vlc.beta", "org.videolan.vlc.debug")

    fun openExternalChooser(context: Context, url: String, title: String? = null): Boolean {
        if (url.isBlank()) return false
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return false
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "video/*")
            putExtra("title", title ?: "")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val chooser = Intent.createChooser(intent, context.getString(R.string.external_player_chooser_title)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return runCatching {
            context.startActivity(chooser)
            true
        }.getOrDefault(false)
    }

    fun openVlc(context: Context, url: String, title: String? = null): Boolean {
        if (url.isBlank()) return false
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return false
        val pm = context.packageManager
        for (pkg in VLC_PACKAGES) {
            val i = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "video/*")
                putExtra("title", title ?: "")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                setPackage(pkg)
            }
            // resolveActivity skips packages that are absent or cannot handle the intent. If
            // startActivity throws, the loop moves on to the next package.
            if (i.resolveActivity(pm) != null) {
                runCatching { context.startActivity(i) }.onSuccess { return true }
            }
        }
        val generic = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "video/*")
            putExtra("title", title ?: "")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (generic.resolveActivity(pm) != null) {
            runCatching { context.startActivity(generic) }.onSuccess { return true }
        }
        // Reached only when neither a VLC package nor any other app launched the stream.
        promptInstallVlc(context)
        return false
    }

    fun promptInstallVlc(context: Context) {
        // Posting to the main looper builds the dialog on the UI thread even when openVlc runs on
        // another thread. If building or showing the dialog throws, a toast is shown instead.
        Handler(Looper.getMainLooper()).post {
            try {
                android.app.AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.vlc_not_installed_title))
                    .setMessage(context.getString(R.string.vlc_not_installed_message))
                    .setPositiveButton(context.getString(R.string.install)) { _, _ ->
                        val market = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=org.videolan.vlc"))
                        market.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                        // A store link that cannot be opened is only logged, so the button never
                        // crashes.
                        try { context.startActivity(market) } catch (e: Exception) { Log.w("ExternalPlayer", "Play Store indisponible pour installer VLC", e) }
                    }
                    .setNegativeButton(context.getString(R.string.cancel), null)
                    .show()
            } catch (e: Exception) {
                android.widget.Toast.makeText(context, context.getString(R.string.vlc_not_installed_toast), android.widget.Toast.LENGTH_LONG).show()
            }
        }
    }
}
