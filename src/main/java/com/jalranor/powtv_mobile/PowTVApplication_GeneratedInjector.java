/*
 * Contract through which the singleton component injects PowTVApplication's fields.
 */
package com.jalranor.powtv_mobile;

public interface PowTVApplication_GeneratedInjector {
    void injectPowTVApplication(PowTVApplication injectedApplication);
}
