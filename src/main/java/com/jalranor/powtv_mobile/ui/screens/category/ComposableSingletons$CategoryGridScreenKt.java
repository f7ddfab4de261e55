package com.jalranor.powtv_mobile.ui.screens.category;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import functions.ComposableContent;

/* compiled from: CategoryGridScreen.kt */
public final class ComposableSingletons$CategoryGridScreenKt {
    public static final ComposableSingletons$CategoryGridScreenKt INSTANCE = new ComposableSingletons$CategoryGridScreenKt();
    /**
     * Each lambda is created once and shared. Its key matches the trace key used inside the
     * corresponding invoke.
     */
    private static ComposableContent lambda_1 = ComposableLambdaKt.composableLambdaInstance(59698266, false, ComposableSingletons$CategoryGridScreenKt$1.INSTANCE);
    private static ComposableContent lambda_2 = ComposableLambdaKt.composableLambdaInstance(-1747208606, false, ComposableSingletons$CategoryGridScreenKt$2.INSTANCE);

    public final ComposableContent getLambda_1$app_release() {
        return lambda_1;
    }

    public final ComposableContent getLambda_2$app_release() {
        return lambda_2;
    }
}
