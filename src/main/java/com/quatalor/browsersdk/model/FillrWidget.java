/*
 * Loads the widget's JavaScript either over the network or from the app's assets, caches it, and
 * gets it into a FillrWebView in two steps. download() picks the source from the Fillr object's
 * widget source; when the script arrives, it is stored in mWidgetJavaScript and the listener is
 * told. inject() then runs a small bootstrap script in the page, which calls back through a
 * WidgetInjectionInterface bridge. The bridge schedules loadJSIntoWebView on the main thread,
 * which loads the cached script unless the page already has it and then notifies both listeners.
 * inject() does nothing until download() has produced a script.
 */
package com.quatalor.browsersdk.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrAuthenticationStore;
import com.quatalor.browsersdk.apiclient.FillrWidgetDownloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This represents the Fillr Widget. Currently only the javascript file used by the widget is downloaded.
 * This code will fetch it either via the net or via the in app assets.
 * How it is fetched depends on the {@link com.quatalor.browsersdk.FillrAuthenticationStore.WidgetSource} that is set on
 * the Fillr object.
 */
public class FillrWidget{
    private static final String TAG = "Fillr Widget";

    /**
     * Used to be notified when the widget has either downloaded or been loaded into a web view.
     */
    public static interface FillrWidgetListener {
        /**
         * Receives the script text; from the asset path it is null when reading failed, while the
         * network path never calls this with null.
         */
        void onWidgetDownloaded(String widgetJavaScript);
        /**
         * Called on the main thread after the script is in the page, or after the page was found
         * to have it already.
         */
        void onWidgetInjected(FillrWebView webView);
    }

    private WidgetType widgetType;


    private String remoteAssetUrl;
    private String localAssetName;

    private String mWidgetJavaScript = null;
    private Fillr mFillr = null;
    private FillrWidgetListener mWidgetListener = null;
    /**
     * Second listener that is told about injection only; download results go to mWidgetListener
     * alone.
     */
    private FillrWidgetListener mWidgetListenerPrompt = null;
    private boolean useAuth = false;

    public enum WidgetType{
        MOBILE("FillrAndroidWidget"), CART_SCRAPER("FillrAndroidWidgetCS");
        /**
         * Name of the JavaScript bridge object that the bootstrap script in inject() looks for,
         * e.g. FillrAndroidWidget for MOBILE.
         */
        String jni;
        WidgetType(String jni){
            this.jni = jni;
        }
    }


    public FillrWidget(Fillr fillr, String localAssetName, String remoteAssetUrl,  WidgetType type){
        this.mFillr = fillr;
        this.localAssetName = localAssetName;
        this.remoteAssetUrl = remoteAssetUrl;
        this.widgetType = type;
    }

    public FillrWidget(Fillr fillr, String localAssetName, String remoteAssetUrl, boolean useAuth,  WidgetType type){
        this.mFillr = fillr;
        this.localAssetName = localAssetName;
        this.remoteAssetUrl = remoteAssetUrl;
        this.useAuth = useAuth;
        this.widgetType = type;
    }

    public boolean useAuth(){
        return useAuth;
    }

    public String getRemoteAssetUrl(){
        return remoteAssetUrl;
    }

    public String getLocalAssetName(){
        return localAssetName;
    }

    public String getWidgetJavaScript() {
        return mWidgetJavaScript;
    }

    public void setWidgetListener(FillrWidgetListener widgetListener)
    {
        mWidgetListener = widgetListener;
    }

    public void setWidgetListenerPrompt(FillrWidgetListener widgetListener)
    {
        mWidgetListenerPrompt = widgetListener;
    }


    public void inject(FillrWebView webView)
    {
        // With no cached script this returns without effect, so injecting a fresh page before
        // download() finishes injects nothing.
        if(webView != null && mWidgetJavaScript != null)
        {
            if (widgetType == WidgetType.MOBILE || widgetType == WidgetType.CART_SCRAPER) {
                // The bootstrap receives the type name and sets its flag to true when the page
                // already defines PopWidgetInterface (MOBILE) or
                // FillrCartInformationExtractionInterface (CART_SCRAPER). It passes that flag to
                // injectFillrAndroidWidget or injectFillrAndroidCartScraper on the matching bridge
                // object, and does nothing more if that bridge object is not defined.
                webView.loadJavascript(
                        "!function(e){var i=!1;i=!(\"undefined\"==typeof PopWidgetInterface&&\"MOBILE\"==e||\"undefined\"==typeof FillrCartInformationExtractionInterface&&\"CART_SCRAPER\"==e),\"undefined\"!=typeof FillrAndroidWidget&&\"MOBILE\"==e&&FillrAndroidWidget.injectFillrAndroidWidget(i),\"undefined\"!=typeof FillrAndroidWidgetCS&&\"CART_SCRAPER\"==e&&FillrAndroidWidgetCS.injectFillrAndroidCartScraper(i)}('"+ widgetType.toString() +"');"
                );

            } else {
                loadJSIntoWebView(webView, false);
            }

        }
    }

    private void loadJSIntoWebView(final FillrWebView webView, final boolean isInjected) {
        if(webView != null) {
            // Bridge callbacks arrive off the main thread, so the work is posted to the main
            // looper, where WebView calls belong, after a 200 ms delay.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the page already has the widget the script is not loaded twice, but
                    // listeners are still notified so they can initialise it.
                    if (!isInjected) {
                        webView.loadJavascript(mWidgetJavaScript);
                        webView.setWidgetInjected();
                    }
                    if (mWidgetListenerPrompt != null) {
                        mWidgetListenerPrompt.onWidgetInjected(webView);
                    }
                    if (mWidgetListener != null) {
                        mWidgetListener.onWidgetInjected(webView);
                    }
                }
            }, 200);
        }
    }

    public void download() {
        // Replays the cached script only when a listener exists to receive it; with no listener
        // the script is fetched again.
        if(mWidgetJavaScript != null && mWidgetListener != null) {
            mWidgetListener.onWidgetDownloaded(mWidgetJavaScript);
        } else if (mFillr.getWidgetSource() == FillrAuthenticationStore.WidgetSource.REMOTE) {
            getWidgetInfoFromServer();
        } else {
            getWidgetInfoFromAssets();
        }
    }

    private void getWidgetInfoFromServer()
    {
        // Runs asynchronously; the result is handled in onPostExecute on the main thread.
        new PerformWidgetDownload(this).execute();
    }

    private void getWidgetInfoFromAssets()
    {
        // Reads synchronously on the caller's thread; with no parent activity nothing is read and
        // the listener is not called.
        Activity parent = mFillr.getParentActivity();

        if(parent != null)
        {
            StringBuilder builder = new StringBuilder();
            InputStream is = null;
            BufferedReader reader = null;

            try
            {
                is = parent.getAssets().open(localAssetName);
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String line = "";
                while( (line = reader.readLine()) != null )
                {
                    // readLine drops line endings, so each line gets '\n' back and a non-empty
                    // file always yields text ending in a newline.
                    builder.append(line).append('\n');
                }
                reader.close();
                mWidgetJavaScript = builder.toString();
            }
            catch(IOException e)
            {
                // A read failure clears any earlier script, and the listener below is still
                // called, with null.
                mWidgetJavaScript = null;
            }
            finally
            {
                try
                {
                    if( is != null ) is.close();
                    if( reader != null ) reader.close();
                }
                catch( IOException e )
                {
                    Log.e(FillrWidget.class.toString(), "Could not load the widget");
                }
            }

            if( mWidgetListener != null )
            {
                mWidgetListener.onWidgetDownloaded(mWidgetJavaScript);
            }
        }
    }

    public boolean widgetAvailable(){
        // An empty script counts as unavailable, the same as null.
        if(mWidgetJavaScript != null && mWidgetJavaScript.length() > 0 ){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Static nested class that reaches the widget only through its field and takes the remote URL
     * once, at construction.
     */
    private static class PerformWidgetDownload extends AsyncTask<Void, Void, String> {
        FillrWidget widget;
        private String remoteWidgetUrl;

        PerformWidgetDownload( FillrWidget widget)
        {
            this.widget = widget;
            this.remoteWidgetUrl = widget.getRemoteAssetUrl();
        }

        protected String doInBackground(Void... urls) {
            try {
                return FillrWidgetDownloader.getContent(remoteWidgetUrl, widget.useAuth);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                // Any failure yields null, which onPostExecute ignores: the cached script is kept
                // and the listener is not called.
                return null;
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && widget != null) {
                widget.mWidgetJavaScript = result;
                if (widget.mWidgetListener != null) {
                    widget.mWidgetListener.onWidgetDownloaded(result);
                }
            }
        }
    }


    /**
     * Inner class so its bridge methods can reach this widget's loadJSIntoWebView; each instance
     * is tied to one web view, and both methods take the already-injected flag computed by the
     * bootstrap script in inject().
     */
    public class WidgetInjectionInterface {
        public WidgetInjectionInterface(FillrWebView fillrWebView) {
            this.injectedWebView = fillrWebView;
        }
        FillrWebView injectedWebView;

        @JavascriptInterface
        public void injectFillrAndroidWidget(boolean isAlreadyInjected) {
            loadJSIntoWebView(injectedWebView, isAlreadyInjected);
        }

        @JavascriptInterface
        public void injectFillrAndroidCartScraper(boolean isAlreadyInjected) {
            loadJSIntoWebView(injectedWebView, isAlreadyInjected);
        }

    }

    /**
     * The bootstrap script in inject() finds the bridge only if it is exposed under this name.
     */
    public String getWidgetInjectionJNI(){
        return widgetType.jni;
    }
}
