/*
 * Public fields for the bookmark repository, dialog builder, preferences, favicon model and
 * database scheduler; the class has no methods, so whoever creates it assigns them.
 */
package acr.browser.lightning.browser.fragment;

import acr.browser.lightning.database.bookmark.BookmarkRepository;
import acr.browser.lightning.dialog.LightningDialogBuilder;
import acr.browser.lightning.favicon.FaviconModel;
import acr.browser.lightning.preference.PreferenceManager;

import io.reactivex.Scheduler;

public class BookmarksFragment {
    public BookmarkRepository bookmarkModel;
    public LightningDialogBuilder bookmarksDialogBuilder;
    public PreferenceManager preferenceManager;
    public FaviconModel faviconModel;
    public Scheduler databaseScheduler;
}
