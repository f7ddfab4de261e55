/*
 * SingletonC implements this call, so TvApplication is injected from the root component.
 */
package com.jalranor.powtv_mobile.tv;

public interface TvApplication_GeneratedInjector {
  void injectTvApplication(TvApplication tvApplication);
}
