package com.jalranor.powtv_mobile.ui.screens.search;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

/**
*
* Holds the composable lambdas of the search screen: placeholder text, search icon and cancel icon.
*/
public final class ComposableSingletons$SearchScreenKt {

    public static final ComposableSingletons$SearchScreenKt INSTANCE = new ComposableSingletons$SearchScreenKt();

    /**
     * Set only in the static block, so each getter returns the same instance for the class's
     * lifetime.
     */
    private static Function2 lambda_1;

    private static Function2 lambda_2;

    private static Function2 lambda_3;

    public ComposableSingletons$SearchScreenKt() {

    }

    static {
        // Each key here must equal the trace key in the matching lambda's invoke, or traces and
        // registrations no longer line up.
        lambda_1 = ComposableLambdaKt.composableLambdaInstance(
                1311831480,
                false,
                ComposableSingletons$SearchScreenKt$1.INSTANCE);
        lambda_2 = ComposableLambdaKt.composableLambdaInstance(
                1070134167,
                false,
                ComposableSingletons$SearchScreenKt$2.INSTANCE);
        lambda_3 = ComposableLambdaKt.composableLambdaInstance(
                1999929470,
                false,
                ComposableSingletons$SearchScreenKt$3.INSTANCE);
    }

    public final Function2 getLambda_1$app_release() {
        return lambda_1;
    }

    public final Function2 getLambda_2$app_release() {
        return lambda_2;
    }

    public final Function2 getLambda_3$app_release() {
        return lambda_3;
    }

}
