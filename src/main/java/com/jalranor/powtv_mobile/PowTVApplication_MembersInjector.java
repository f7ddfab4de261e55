/*
 * Sets PowTVApplication's VerificateurLiaisonCompte field from a provider. injectMembers() fetches
 * one instance per call and passes it to a static setter that writes the field directly, so the
 * field must stay non-private.
 */
package com.jalranor.powtv_mobile;

import dagger.MembersInjector;

import com.jalranor.powtv_mobile.data.auth.VerificateurLiaisonCompte;

import dagger.internal.Provider;

public final class PowTVApplication_MembersInjector implements MembersInjector<PowTVApplication> {
    private final Provider<VerificateurLiaisonCompte> verificateurLiaisonCompteProvider;

    private PowTVApplication_MembersInjector(
        Provider<VerificateurLiaisonCompte> verificateurLiaisonCompteProvider) {
        this.verificateurLiaisonCompteProvider = verificateurLiaisonCompteProvider;
    }

    @Override
    public void injectMembers(PowTVApplication instance) {
        injectVerificateurLiaisonCompte(instance, verificateurLiaisonCompteProvider.get());
    }

    public static MembersInjector<PowTVApplication> create(
        Provider<VerificateurLiaisonCompte> verificateurLiaisonCompteProvider) {
        return new PowTVApplication_MembersInjector(verificateurLiaisonCompteProvider);
    }

    /**
     * Writes without a null check, and can be called alone to set the field from an existing
     * instance.
     */
    public static void injectVerificateurLiaisonCompte(PowTVApplication instance,
        VerificateurLiaisonCompte verificateurLiaisonCompte) {
        instance.verificateurLiaisonCompte = verificateurLiaisonCompte;
    }
}
