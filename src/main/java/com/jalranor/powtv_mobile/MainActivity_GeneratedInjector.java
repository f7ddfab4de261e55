/*
 * Contract through which the activity component injects MainActivity's fields.
 */
package com.jalranor.powtv_mobile;

public interface MainActivity_GeneratedInjector {
    void injectMainActivity(MainActivity injectedActivity);
}
