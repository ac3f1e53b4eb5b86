/*
 * A plain data holder filled in through setters, one field per property. Callers set only the
 * fields that apply to the event. Screen, category and action can be given either as text or as
 * one of the eventparams enums, in which case the enum's getText value is stored. The fields from
 * exitAction on carry the figures of an abandonment report.
 */
package com.quatalor.analytics;

import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;

/**
 * One analytics event. FillrAnalyticsService serialises it with Gson into the event's properties:
 * each field set becomes a property of the same name, and fields never set are left out.
 */
public class AnalyticsEvent {
    /**
     * Screen, category and action always hold text, never the enum itself: the enum setters store
     * getText().
     */
    private String screen;
    private String category;
    private String action;
    private String label;
    private String value;
    private String type;
    private String devKey;
    private String packageName;
    private String clientId;
    private String embeddedSdkVersion;
    private String browserSdkVersion;
    private String widgetVersion;
    /**
     * fillrInstalled and pinModalShown are text, not booleans, so whatever string the caller sets
     * is kept as is.
     */
    private String fillrInstalled;
    private String pinModalShown;
    /**
     * Numbers and the flag are boxed types, so an unset one stays null and can be told apart from
     * a real 0 or false.
     */
    private Integer profileCompleteness;
    private Integer formsFilled;
    private String fillId;
    private String cartInfoJson;

    // abandonment report
    private String exitAction;
    private Integer timeOnPage;
    private String abandonmentClientVersion;
    private String abandonmentId;
    private String domain;
    private String path;
    private String href;
    private Boolean autofillUsed;
    private Integer totalFieldsCount;
    private Integer autofilledCount;
    private Integer ignoredCount;
    private Integer passwordsCount;
    private Integer cardsCount;
    private Integer changedCount;
    private Integer changedAfterAutofill;
    private Integer changedBeforeAutofill;

    public AnalyticsEvent() {
    }

    /**
     * Goes through the enum setters, so each argument must be non-null; a null one throws
     * NullPointerException from getText.
     */
    public AnalyticsEvent(FillrAnalyticsScreen screen, FillrAnalyticsCategory category, FillrAnalyticsAction action) {
        setScreen(screen);
        setCategory(category);
        setAction(action);
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    /**
     * Stores the enum's text; for example, FillrAnalyticsScreen.WEBVIEW is stored as "WebView".
     */
    public void setScreen(FillrAnalyticsScreen screen) {
        this.screen = screen.getText();
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategory(FillrAnalyticsCategory category) {
        this.category = category.getText();
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * For example, FillrAnalyticsAction.FILL_RESULT is stored as "Fill Result".
     */
    public void setAction(FillrAnalyticsAction action) {
        this.action = action.getText();
    }

    /**
     * The only getter the class has.
     */
    public String getAction() {
        return action;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDevKey(String devKey) {
        this.devKey = devKey;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEmbeddedSdkVersion(String embeddedSdkVersion) {
        this.embeddedSdkVersion = embeddedSdkVersion;
    }

    public void setBrowserSdkVersion(String browserSdkVersion) {
        this.browserSdkVersion = browserSdkVersion;
    }

    public void setWidgetVersion(String widgetVersion) {
        this.widgetVersion = widgetVersion;
    }

    public void setFillrInstalled(String fillrInstalled) {
        this.fillrInstalled = fillrInstalled;
    }

    public void setPinModalShown(String pinModalShown) {
        this.pinModalShown = pinModalShown;
    }

    /**
     * Takes a primitive int and boxes it, so once called the field is non-null; the class offers
     * no way to set it back to null.
     */
    public void setProfileCompleteness(int profileCompleteness) {
        this.profileCompleteness = profileCompleteness;
    }

    public void setFormsFilled(int formsFilled) {
        this.formsFilled = formsFilled;
    }

    public void setFillId(String fillId) {
        this.fillId = fillId;
    }

    public void setCartInfoJson(String cartInfoJson) {
        this.cartInfoJson = cartInfoJson;
    }

    public void setExitAction(String exitAction) {
        this.exitAction = exitAction;
    }

    /**
     * Stored as given; there is no range check, so a negative value passes through unchanged.
     */
    public void setTimeOnPage(int timeOnPage) {
        this.timeOnPage = timeOnPage;
    }

    public void setAbandonmentClientVersion(String abandonmentClientVersion) {
        this.abandonmentClientVersion = abandonmentClientVersion;
    }

    public void setAbandonmentId(String abandonmentId) {
        this.abandonmentId = abandonmentId;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /**
     * Boxed to Boolean, so a false that was set is kept and differs from a flag never set.
     */
    public void setAutofillUsed(boolean autofillUsed) {
        this.autofillUsed = autofillUsed;
    }

    public void setTotalFieldsCount(int totalFieldsCount) {
        this.totalFieldsCount = totalFieldsCount;
    }

    public void setAutofilledCount(int autofilledCount) {
        this.autofilledCount = autofilledCount;
    }

    public void setIgnoredCount(int ignoredCount) {
        this.ignoredCount = ignoredCount;
    }

    public void setPasswordsCount(int passwordsCount) {
        this.passwordsCount = passwordsCount;
    }

    public void setCardsCount(int cardsCount) {
        this.cardsCount = cardsCount;
    }

    /**
     * changedCount, changedAfterAutofill and changedBeforeAutofill are independent fields; nothing
     * here checks that the parts add up to the total.
     */
    public void setChangedCount(int changedCount) {
        this.changedCount = changedCount;
    }

    public void setChangedAfterAutofill(int changedAfterAutofill) {
        this.changedAfterAutofill = changedAfterAutofill;
    }

    public void setChangedBeforeAutofill(int changedBeforeAutofill) {
        this.changedBeforeAutofill = changedBeforeAutofill;
    }
}
