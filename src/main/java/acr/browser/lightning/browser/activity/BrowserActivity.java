/*
 * Extends ThemableBrowserActivity, so it also has that class's preferences field. It adds public
 * fields for the bookmark and history repositories, dialog builder, search box model, search
 * engine provider, connectivity model, database scheduler and proxy utilities, all assigned from
 * outside, since the class has no methods.
 */
package acr.browser.lightning.browser.activity;

import acr.browser.lightning.browser.SearchBoxModel;
import acr.browser.lightning.database.bookmark.BookmarkRepository;
import acr.browser.lightning.database.history.HistoryRepository;
import acr.browser.lightning.dialog.LightningDialogBuilder;
import acr.browser.lightning.network.NetworkConnectivityModel;
import acr.browser.lightning.search.SearchEngineProvider;
import acr.browser.lightning.utils.ProxyUtils;

import io.reactivex.Scheduler;

public class BrowserActivity extends ThemableBrowserActivity {
    public BookmarkRepository bookmarkManager;
    public HistoryRepository historyModel;
    public LightningDialogBuilder bookmarksDialogBuilder;
    public SearchBoxModel searchBoxModel;
    public SearchEngineProvider searchEngineProvider;
    public NetworkConnectivityModel networkConnectivityModel;
    public Scheduler databaseScheduler;
    public ProxyUtils proxyUtils;
}
