/*
 * An empty class, with no fields or methods, used only as a type.
 */
package acr.browser.lightning.preference;

public class PreferenceManager {
}
