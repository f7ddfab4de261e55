/*
 * Sets TvApplication's verificateurLiaisonCompte field. injectMembers asks the held provider for
 * one value per call and passes it to the static injectVerificateurLiaisonCompte. Other code can
 * call that static method directly with a value it already has. SingletonC's injectTvApplication
 * is the component call that fills the application.
 */
package com.jalranor.powtv_mobile.tv;

import com.jalranor.powtv_mobile.data.auth.VerificateurLiaisonCompte;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class TvApplication_MembersInjector implements MembersInjector<TvApplication> {
  private final Provider<VerificateurLiaisonCompte> verificateurLiaisonCompteProvider;

  private TvApplication_MembersInjector(
      Provider<VerificateurLiaisonCompte> verificateurLiaisonCompteProvider) {
    this.verificateurLiaisonCompteProvider = verificateurLiaisonCompteProvider;
  }

  @Override
  public void injectMembers(TvApplication instance) {
    // The provider is asked again on every call; this class keeps no value of its own between
    // injections.
    injectVerificateurLiaisonCompte(instance, verificateurLiaisonCompteProvider.get());
  }

  public static MembersInjector<TvApplication> create(
      Provider<VerificateurLiaisonCompte> verificateurLiaisonCompteProvider) {
    return new TvApplication_MembersInjector(verificateurLiaisonCompteProvider);
  }

  public static void injectVerificateurLiaisonCompte(TvApplication instance,
      VerificateurLiaisonCompte verificateurLiaisonCompte) {
    // A plain field write from the same package, so the field has to stay non-private under this
    // exact name.
    instance.verificateurLiaisonCompte = verificateurLiaisonCompte;
  }
}
