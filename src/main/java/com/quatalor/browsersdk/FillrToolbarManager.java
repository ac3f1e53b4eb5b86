/*
 * Keeps a toolbar view in the host Activity's content in step with two flags, the host's
 * visibility switch and the page's fillable-fields flag. Each public method changes at most one
 * flag and then calls updateToolbar, which posts to the UI thread, creates the view the first time
 * it has to show, and sets its visibility from both flags. The view is made once and reused for
 * every later page.
 */
package com.quatalor.browsersdk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.model.FillrWebView;

/**
 * The autofill toolbar at the bottom of the host Activity, named and drawn by the browser
 * properties. It shows while it is enabled and the current page has fillable fields; a tap asks
 * the widget for the page's fields, which starts the fill.
 */
public class FillrToolbarManager {

    private final Fillr mFillr;
    private final FillrBrowserProperties mProperties;
    private TextView mToolbar;
    /**
     * Starts true, so until setToolbarVisible(false) is called only the fillable-fields flag keeps
     * the toolbar hidden.
     */
    private boolean mToolbarVisible = true;
    private boolean mHasFillableFields = false;
    /**
     * Last URL seen; a null or repeated URL leaves the fillable flag as it is, so reporting the
     * same page again does not hide the toolbar.
     */
    private String mUrl;

    public FillrToolbarManager(Fillr fillr, FillrBrowserProperties properties) {
        mFillr = fillr;
        mProperties = properties;
    }

    /**
     * A new page has no fillable fields until the widget's fields are checked.
     */
    public void urlChanged(String url) {
        if (url != null && !url.equals(mUrl)) {
            mUrl = url;
            mHasFillableFields = false;
            updateToolbar();
        }
    }

    public void setToolbarVisible(boolean visible) {
        mToolbarVisible = visible;
        updateToolbar();
    }

    public void fieldFocused() {
        updateToolbar();
    }

    public void setFillableFieldsFlag(boolean hasFillableFields) {
        mHasFillableFields = hasFillableFields;
        updateToolbar();
    }

    private void updateToolbar() {
        final Activity activity = mFillr.getParentActivity();
        // With no parent activity nothing is drawn, but the flags keep their new values and the
        // next update that finds an activity applies them.
        if (activity == null) {
            return;
        }
        // The flags are read when the runnable runs on the UI thread, not when it is posted, so
        // the latest values win.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean show = mToolbarVisible && mHasFillableFields;
                // Created only when it first has to show; a toolbar that was never needed is never
                // added to the layout.
                if (show && mToolbar == null) {
                    mToolbar = createToolbar(activity);
                }
                if (mToolbar != null) {
                    mToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
                    // Moves it to the end of the content view's children, so it is drawn above
                    // views added after it.
                    mToolbar.bringToFront();
                }
            }
        });
    }

    private TextView createToolbar(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The content view is passed only for layout parameters; attachToRoot is false because the
        // toolbar is added explicitly once set up.
        TextView toolbar = (TextView) LayoutInflater.from(activity).inflate(R.layout.fillr_toolbar, content, false);
        toolbar.setText(mProperties.getToolbarName());
        toolbar.setTextColor(activity.getResources().getColor(mProperties.getToolbarResourceTextColor(), null));
        toolbar.setCompoundDrawablesWithIntrinsicBounds(mProperties.getToolbarDrawable(), 0, 0, 0);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FillrWebView fillrWebView = mFillr.getFillrWebView();
                // Taps before the widget is injected do nothing.
                if (fillrWebView != null && fillrWebView.isWidgetInjected()) {
                    fillrWebView.loadJavascript("PopWidgetInterface.getFields();");
                }
            }
        });
        content.addView(toolbar);
        return toolbar;
    }
}
