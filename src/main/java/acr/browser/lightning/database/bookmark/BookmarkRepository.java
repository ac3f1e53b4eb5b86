/*
 * An empty class, with no fields or methods, used only as a type.
 */
package acr.browser.lightning.database.bookmark;

public class BookmarkRepository {
}
