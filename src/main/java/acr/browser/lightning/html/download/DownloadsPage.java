/*
 * Public fields for the application, preferences and downloads repository, assigned from outside;
 * the class has no methods of its own.
 */
package acr.browser.lightning.html.download;

import acr.browser.lightning.database.downloads.DownloadsRepository;
import acr.browser.lightning.preference.PreferenceManager;

import android.app.Application;

public class DownloadsPage {
    public Application app;
    public PreferenceManager preferenceManager;
    public DownloadsRepository manager;
}
