/*
 * An empty class, with no fields or methods, used only as a type.
 */
package acr.browser.lightning.database.downloads;

public class DownloadsRepository {
}
