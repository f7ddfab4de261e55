package com.jalranor.powtv_mobile.ui.screens.category;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import com.jalranor.powtv_mobile.R;
import com.jalranor.powtv_mobile.ui.components.PowUi;

import functions.ComposableContent;

import units.UnitValue;

/* compiled from: CategoryGridScreen.kt */
final class ComposableSingletons$CategoryGridScreenKt$2 implements ComposableContent {
    public static final ComposableSingletons$CategoryGridScreenKt$2 INSTANCE = new ComposableSingletons$CategoryGridScreenKt$2();

    public ComposableSingletons$CategoryGridScreenKt$2() {
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return UnitValue.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i10) {
        // When the low two bits equal 2 and the composer permits skipping, this group is skipped
        // and its earlier output kept.
        if ((i10 & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        // The trace key matches the key that lambda_2 is registered under.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1747208606, i10, -1, "com.jalranor.powtv_mobile.ui.screens.category.ComposableSingletons$CategoryGridScreenKt.lambda-2.<anonymous> (CategoryGridScreen.kt:149)");
        }
        // The no_content_available text is looked up on each composition, so it follows the
        // current resources. It uses PowUi's secondary text color.
        TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(R.string.no_content_available, composer, 0), null, PowUi.INSTANCE.getTextSecond_0d7_KjU(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
