package com.jalranor.powtv_mobile.ui.screens.category;

import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.jalranor.powtv_mobile.ui.components.PowUi;

import functions.ComposableContent;

import units.UnitValue;

/* compiled from: CategoryGridScreen.kt */
final class ComposableSingletons$CategoryGridScreenKt$1 implements ComposableContent {
    public static final ComposableSingletons$CategoryGridScreenKt$1 INSTANCE = new ComposableSingletons$CategoryGridScreenKt$1();

    public ComposableSingletons$CategoryGridScreenKt$1() {
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return UnitValue.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i10) {
        // The low two bits of i10 carry change flags. A value of 2 means nothing changed, so when
        // skipping is allowed the previous output is reused.
        if ((i10 & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        // traceEventStart is paired with the traceEventEnd below, and both sit under the same
        // check.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(59698266, i10, -1, "com.jalranor.powtv_mobile.ui.screens.category.ComposableSingletons$CategoryGridScreenKt.lambda-1.<anonymous> (CategoryGridScreen.kt:146)");
        }
        // A circular progress indicator drawn in PowUi's accent red.
        ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(null, PowUi.INSTANCE.getAccentRed_0d7_KjU(), 0.0f, 0L, 0, composer, 48, 29);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
