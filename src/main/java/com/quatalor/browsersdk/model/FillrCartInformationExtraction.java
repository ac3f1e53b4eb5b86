/*
 * Turns cart data reported by injected page script into typed cart objects, reports each detection
 * as an analytics event and hands it to an optional listener. Enabling the feature downloads the
 * scraper widget. On each finished page the widget is injected, and once injected the page script
 * gets a view id and is started. The script reports back through the nested JavaScript interface
 * class, whose cartDetected parses the string and passes it to onCartDetected. That method uses
 * the view id in the cart to find the web view through the shared web view mapper.
 */
package com.quatalor.browsersdk.model;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillrCartInformationExtraction {

    public static final String jniName = "fillrCartInformationExtractionJNI";
    private final String LOGTAG = "FillrSDK";

    private FillrCartInformationExtractionListener mCartInformationExtractionListener;
    private FillrWidget mCartScraperWidget;
    private FillrWebViewMapper mWebViewMapper;
    /**
     * Starts false, so the init call in the constructor never downloads; only a later
     * setEnabled(true) does.
     */
    private boolean enabled;
    private FillrAnalyticsManager mFillrAnalyticsManager;

    /**
     * All three collaborators are required; a null one throws IllegalArgumentException before any
     * field is set.
     */
    public FillrCartInformationExtraction(FillrAnalyticsManager analyticsManager, FillrWidget widget, FillrWebViewMapper webViewMapper) {
        if (webViewMapper == null) {
            throw new IllegalArgumentException("webViewMapper cannot be null");
        }
        if (analyticsManager == null) {
            throw new IllegalArgumentException("fillrAnalyticsManager cannot be null");
        }
        if (widget == null) {
            throw new IllegalArgumentException("widget cannot be null");
        }
        mFillrAnalyticsManager = analyticsManager;
        mCartScraperWidget = widget;
        mWebViewMapper = webViewMapper;
        init();
    }

    /**
     * Runs on every setEnabled call as well as at construction, so each setEnabled(true) asks the
     * widget to download again.
     */
    private void init() {
        if (cartInformationExtractionEnabled() && mCartScraperWidget != null) {
            mCartScraperWidget.download();
        }
    }

    /**
     * Does nothing while disabled. The widget listener is set before inject so that it is in place
     * when the injection callback fires, and each call replaces the previous listener.
     */
    public void onPageFinished(Context context, FillrWebView webView) {
        if (cartInformationExtractionEnabled() && mCartScraperWidget != null) {
            mCartScraperWidget.setWidgetListener(new FillrWidget.FillrWidgetListener() {
                @Override
                public void onWidgetDownloaded(String scriptPath) {
                    // nothing to do here
                }
                @Override
                public void onWidgetInjected(FillrWebView webView) {
                    // Set a view id
                    String viewId = mWebViewMapper.getWebviewReference(webView);
                    webView.setViewId(viewId);

                    webView.loadJavascript("FillrCartInformationExtractionInterface.setViewId(new String('" + viewId + "'))");
                    webView.loadJavascript("FillrCartInformationExtractionInterface.start()");
                }
            });
            mCartScraperWidget.inject(webView);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        init();
    }

    public boolean cartInformationExtractionEnabled() {
        return enabled;
    }

    public void setListener(FillrCartInformationExtractionListener listener) {
        mCartInformationExtractionListener = listener;
    }

    /**
     * Missing string fields become empty strings. cart_total stays null when absent, and a present
     * but non-numeric value becomes -1, since it gets no range check like the product fields. The
     * method always returns true.
     */
    public boolean onCartDetected(JSONObject cart) throws JSONException {
        String pageUrl = cart.optString("page_url", "");
        String version = cart.optString("version", "");
        String currency = cart.optString("currency", "");
        Integer total = null;

        if (cart.has("cart_total")) {
            total = cart.optInt("cart_total", -1);
        }

        ArrayList<FillrCartProduct> products = new ArrayList<>();

        // Array entries that are not JSON objects are skipped, and absent product text fields
        // become null.
        if (cart.optJSONArray("products") != null) {
            JSONArray rawProducts = cart.optJSONArray("products");

            for (int i = 0; i < rawProducts.length(); i ++) {
                JSONObject product = rawProducts.optJSONObject(i);

                if (product != null) {
                    String productName = product.optString("name", null);
                    String productUrl = product.optString("url", null);
                    String imageUrl = product.optString("image_url", null);
                    Integer itemPrice = null;
                    Integer lineTotal = null;
                    Integer quantity = null;

                    // Each numeric product field is null when absent, negative or unparsable:
                    // item_price 250 gives 250, -5 gives null, and "abc" gives -1 from optInt and
                    // so null.
                    if (product.has("item_price")) {
                        int rawItemPrice = product.optInt("item_price", -1);

                        if (rawItemPrice >= 0) {
                            itemPrice = rawItemPrice;
                        }
                    }

                    if (product.has("line_total")) {
                        int rawLineTotal = product.optInt("line_total", -1);

                        if (rawLineTotal >= 0) {
                            lineTotal = rawLineTotal;
                        }
                    }

                    if (product.has("quantity")) {
                        int rawQuantity = product.optInt("quantity", -1);

                        if (rawQuantity >= 0) {
                            quantity = rawQuantity;
                        }
                    }

                    FillrCartProduct cartProduct = new FillrCartProduct(productName, productUrl, imageUrl, itemPrice, lineTotal, quantity);
                    products.add(cartProduct);
                }
            }
        }

        FillrCartInformation cartInformation = new FillrCartInformation(pageUrl, total, currency, products, version);
        cartInformation.json = cart.toString();

        sendAnalyticsEvent(cartInformation, cart);

        // With no listener set, the cart is still sent to analytics and the method still returns
        // true.
        if (mCartInformationExtractionListener != null) {
            FillrWebView fillrWebView = mWebViewMapper.getWebViewForId(cart.optString("view_id"));
            mCartInformationExtractionListener.onCartDetected(fillrWebView.getWebView(), cartInformation);
        }
        return true;
    }

    /**
     * The event value is set only when a total was parsed; the full raw cart JSON is attached
     * either way.
     */
    private void sendAnalyticsEvent(FillrCartInformation cartInformation, JSONObject cart) {
        // Send out an analytics event for this
        AnalyticsEvent event = mFillrAnalyticsManager.createEvent();
        event.setType("cart_information_extraction");
        event.setCategory("Cart Information Extraction");
        event.setAction("Cart Detected");
        event.setHref(cartInformation.pageUrl);
        if (cartInformation.total != null) {
            event.setValue(cartInformation.total.toString());
        }
        event.setCartInfoJson(cart.toString());
        mFillrAnalyticsManager.sendEvent(event);
    }

    /**
     * A cart has been detected :)
     */
    public interface FillrCartInformationExtractionListener {
        void onCartDetected(Object webview, FillrCartInformation cartInformation);
    }

    public class FillrCartInformationExtractionJNI {
        @JavascriptInterface
        public void cartDetected(String cart) {
            try {
                JSONObject json = new JSONObject(cart);
                onCartDetected(json);
            } catch (JSONException e) {
                Log.d(LOGTAG, "Could not parse cart information from JNI");
            }
        }
    }

    /**
     * Snapshot built by onCartDetected; the total and every product number may be null, and json
     * holds the raw cart text set after construction.
     */
    public class FillrCartInformation {
        public final String pageUrl;
        public final String version;
        public final String currency;
        public final Integer total;
        public final ArrayList<FillrCartProduct> products;
        public String json;

        public FillrCartInformation(String pageUrl, Integer total, String currency, ArrayList<FillrCartProduct> products, String version) {
            this.pageUrl = pageUrl;
            this.total = total;
            this.currency = currency;
            this.products = products;
            this.version = version;
        }
    }

    public class FillrCartProduct {
        public final String name;
        public final String url;
        public final String imageUrl;
        public final Integer itemPrice;
        public final Integer quantity;
        public final Integer lineTotal;

        /**
         * The parameter order puts lineTotal before quantity, unlike the field order.
         */
        public FillrCartProduct(String name, String url, String imageUrl, Integer itemPrice, Integer lineTotal, Integer quantity) {
            this.name = name;
            this.url = url;
            this.imageUrl = imageUrl;
            this.itemPrice = itemPrice;
            this.lineTotal = lineTotal;
            this.quantity = quantity;
        }
    }
}
