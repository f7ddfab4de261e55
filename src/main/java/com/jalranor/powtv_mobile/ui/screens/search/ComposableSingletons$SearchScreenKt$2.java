package com.jalranor.powtv_mobile.ui.screens.search;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.SearchKt;
import androidx.compose.material3.IconKt;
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
* The search icon of the search text field - tinted to the theme's secondary text color.
*/
final class ComposableSingletons$SearchScreenKt$2 implements Function2 {

    /**
     * Single shared instance; the lambda holds no state, so one object serves every use.
     */
    public static final ComposableSingletons$SearchScreenKt$2 INSTANCE = new ComposableSingletons$SearchScreenKt$2();

    public ComposableSingletons$SearchScreenKt$2() {

    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int changed) {
        // The body is skipped only when the low two bits of changed equal 2 and the composer
        // allows skipping.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        // The key must match the one this lambda is registered with.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                    1070134167,
                    changed,
                    -1,
                    "com.jalranor.powtv_mobile.ui.screens.search.ComposableSingletons$SearchScreenKt.lambda-2.<anonymous> (SearchScreen.kt:78)");
        }

        // The search string is the content description that accessibility services announce. Flags
        // evaluate to 3072, as both shifted terms are 0.
        IconKt.Icon_ww6aTOc(
                SearchKt.getSearch(Icons.INSTANCE.getDefault()),
                StringResources_androidKt.stringResource(R.string.search, composer, 0),
                null,
                PowUi.INSTANCE.getTextSecond_0d7_KjU(),
                composer,
                (((0 << 3) & 896) | 3072 | ((0 << 9) & 7168)),
                4);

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
