/*
 * Names the page events the widget script can report and maps their wire names, with or without
 * the "page-" prefix, back to constants.
 */
package com.quatalor.browsersdk.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public enum  FillrWidgetPageEvent {

    /**
     * Web page loaded event
     */
    LOAD("load", false),

    /**
     * User click event
     */
    CLICK("click", true),

    /**
     * User close pageevent
     */
    CLOSE("close", true),

    /**
     * Web page navigation event
     */
    NAVIGATION("navigation", true);

    private static final Map<String, FillrWidgetPageEvent> VALUES;
    private static final String PREFIX = "page-";

    private String name;
    private boolean jsonRequired = true;

    FillrWidgetPageEvent(String name, boolean jsonRequired) {
        this.name = name;
        this.jsonRequired = jsonRequired;
    }

    static {
        VALUES = new HashMap<String, FillrWidgetPageEvent>();
        for (FillrWidgetPageEvent p : FillrWidgetPageEvent.values()) {
            VALUES.put(p.getName(), p);
        }
    }

    public String getName() {
        return name;
    }
    public String getFullName(){return PREFIX + getName();}

    public boolean isValidWithJson(JSONObject optionalData) {
        // LOAD is valid with or without data; every other event needs a non-null JSON object.
        return !jsonRequired || optionalData != null;
    }

    public static FillrWidgetPageEvent eventForName(String name) {
        if (name != null && name.startsWith(PREFIX)) {
            // Every occurrence of the prefix is removed, e.g. "page-click" becomes "click" and
            // maps to CLICK; unknown names and null give null.
            name = name.replace(PREFIX, "");
        }
        return VALUES.get(name);
    }
}
