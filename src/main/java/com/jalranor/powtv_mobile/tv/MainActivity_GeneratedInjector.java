/*
 * Declares the one call a component uses to fill a MainActivity; ActivityC implements it.
 */
package com.jalranor.powtv_mobile.tv;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
