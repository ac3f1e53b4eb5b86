/*
 * Writes a PreferenceManager into ReadingActivity's mPreferences field for Dagger members
 * injection, taking it from the Provider passed to create or the constructor; injectMPreferences
 * sets the same field from a value the caller already has.
 */
package acr.browser.lightning.reading.activity;

import acr.browser.lightning.preference.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReadingActivity_MembersInjector implements MembersInjector<ReadingActivity> {
  private final Provider<PreferenceManager> mPreferencesProvider;

  public ReadingActivity_MembersInjector(Provider<PreferenceManager> mPreferencesProvider) {
    this.mPreferencesProvider = mPreferencesProvider;
  }

  public static MembersInjector<ReadingActivity> create(Provider<PreferenceManager> mPreferencesProvider) {
    return new ReadingActivity_MembersInjector(mPreferencesProvider);
  }

  /**
   * Takes a value from the provider on each call.
   */
  @Override
  public void injectMembers(ReadingActivity instance) {
    instance.mPreferences = mPreferencesProvider.get();
  }

  public static void injectMPreferences(ReadingActivity instance, PreferenceManager mPreferences) {
    instance.mPreferences = mPreferences;
  }
}
