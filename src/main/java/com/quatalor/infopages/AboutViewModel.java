/*
 * Loads the info pages (about, privacy, terms, security and partner privacy) from string resources
 * and parses each one as a JSON object with Title, Content and Url. The resulting sections are
 * published through a LiveData holder that is created on first use. getInfoPage and
 * getPageInfoFromAssets share that one holder, so observers get the result whichever of the two is
 * called first. A separate method sends a screen-view analytics event for the About page.
 */
package com.quatalor.infopages;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutViewModel extends ViewModel {

    private MutableLiveData<List<AboutSectionModel>> infoPage;

    /**
     * The holder is created on first call, so the loader and its observers always reach the same
     * instance.
     */
    MutableLiveData<List<AboutSectionModel>> getInfoPage() {
        if(infoPage == null) {
            infoPage = new MutableLiveData<>();
        }
        return infoPage;
    }

    void getPageInfoFromAssets(Context context, String[] fileNames) {
        List<AboutSectionModel> aboutSections = new ArrayList<>();
        for(String fileName : fileNames) {
            String jsonObjectString = readInfoPageFromAsset(context, fileName);
            // An unknown file name gives null and a blank resource string is skipped, so neither
            // adds a section.
            if (jsonObjectString != null &&
                    jsonObjectString.trim().length() > 0) {
                try {
                    JSONObject infoPage = new JSONObject(jsonObjectString);
                    // getString throws JSONException when a key is missing, so the whole page is
                    // reported and skipped; for example, a page without "Url" adds no section.
                    String title = infoPage.getString("Title");
                    String content = infoPage.getString("Content");
                    String url = infoPage.getString("Url");
                    aboutSections.add(new AboutSectionModel(title, content, url));
                } catch (JSONException e) {
                    ErrorReportHandler.reportException(e);
                    e.printStackTrace();
                }
            }
        }
        // setValue must run on the main thread; an empty list is still published when nothing
        // parsed.
        getInfoPage().setValue(aboutSections);
    }

    /**
     * Returns the JSON text of the info page for the given file name from the string resources,
     * or null if the file name is unknown.
     */
    private String readInfoPageFromAsset(Context context, String fileName) {
        if("about.json".equals(fileName)) {
            return context.getString(R.string.about_json);
        } else if("privacy.json".equals(fileName)) {
            return context.getString(R.string.privacy_json);
        } else if("terms.json".equals(fileName)) {
            return context.getString(R.string.terms_json);
        } else if("security.json".equals(fileName)) {
            return context.getString(R.string.security_json);
        } else if("partner_privacy.json".equals(fileName)) {
            return context.getString(R.string.partner_privacy_policy);
        }
        return null;
    }

    /**
     * Sends a screen view analytics event for the About page.
     */
    public void aboutPageAnalyticsEvent(Context context) {
        // A fresh event with fixed screen and category values is built on each call and sent
        // through a newly built service.
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("About Screen");
        event.setCategory("SCREEN_VIEW");
        event.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(context, event);
    }
}
