package com.quatalor.infopages;

/**
 * One section of the About page: its title, text and the page it links to.
 */
public class AboutSectionModel {

    private final String mTitle;
    private final String mContent;
    private final String mUrl;

    public AboutSectionModel(String title, String content, String url) {
        mTitle = title;
        mContent = content;
        mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getUrl() {
        return mUrl;
    }
}
