/*
 * An empty class, with no fields or methods, used only as a type.
 */
package acr.browser.lightning.utils;

public class ProxyUtils {
}
