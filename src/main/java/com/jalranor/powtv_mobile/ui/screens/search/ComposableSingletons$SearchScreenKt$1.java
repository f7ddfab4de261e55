package com.jalranor.powtv_mobile.ui.screens.search;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import com.jalranor.powtv_mobile.R;
import com.jalranor.powtv_mobile.ui.components.PowUi;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
*
* The placeholder text of the search text field, tinted to the theme's secondary text color.
*/
final class ComposableSingletons$SearchScreenKt$1 implements Function2 {

    /**
     * Single shared instance; the lambda holds no state, so one object serves every use.
     */
    public static final ComposableSingletons$SearchScreenKt$1 INSTANCE = new ComposableSingletons$SearchScreenKt$1();

    public ComposableSingletons$SearchScreenKt$1() {

    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int changed) {
        // The body is skipped only when the low two bits of changed equal 2 and the composer
        // allows skipping. No parameters are read, so the earlier output stays valid.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        // Start and end are gated by the same check, so every started trace event is closed. The
        // key must match the one this lambda is registered with.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                    1311831480,
                    changed,
                    -1,
                    "com.jalranor.powtv_mobile.ui.screens.search.ComposableSingletons$SearchScreenKt.lambda-1.<anonymous> (SearchScreen.kt:77)");
        }

        // The flags argument works out to 384, since (0 << 3) & 112 is 0.
        TextKt.Text__4IGK_g(
                StringResources_androidKt.stringResource(R.string.search_placeholder, composer, 0),
                null,
                PowUi.INSTANCE.getTextSecond_0d7_KjU(),
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                (0 << 3) & 112 | 384,
                0,
                131066);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        invoke((Composer) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }

}
