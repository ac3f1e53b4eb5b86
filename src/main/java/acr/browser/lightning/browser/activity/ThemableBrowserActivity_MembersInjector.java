/*
 * Sets the single preferences field on a ThemableBrowserActivity from one PreferenceManager
 * fetched from its provider. The static injectPreferences setter is also reused by the
 * BrowserActivity injector.
 */
package acr.browser.lightning.browser.activity;

import acr.browser.lightning.preference.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThemableBrowserActivity_MembersInjector implements MembersInjector<ThemableBrowserActivity> {
  private final Provider<PreferenceManager> preferencesProvider;

  public ThemableBrowserActivity_MembersInjector(Provider<PreferenceManager> preferencesProvider) {  
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<ThemableBrowserActivity> create(Provider<PreferenceManager> preferencesProvider) {  
    return new ThemableBrowserActivity_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(ThemableBrowserActivity instance) {
    injectPreferences(instance, preferencesProvider.get());
  }

  /**
   * This is a plain field assignment with no null check, so a null argument leaves preferences
   * null.
   */
  public static void injectPreferences(ThemableBrowserActivity instance, PreferenceManager preferences) {
    instance.preferences = preferences;
  }
}
