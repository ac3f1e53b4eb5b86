/*
 * Carries an event type code with either a Context or a boolean state, one per constructor; the
 * other value keeps its default, null or false.
 */
package com.quatalor.browsersdk.model;

import android.content.Context;

import java.lang.ref.WeakReference;

public class FillrEvent {

    public static final int FILLR_CREATE_SKIP_PIN_DIALOG = 0;
    public static final int FILLR_TOOLBAR_TOGGLE = 1;


    private boolean state;
    private final int event;
    private WeakReference<Context> context;

    public FillrEvent(Context context, int event) {
        this.event = event;
        this.context = new WeakReference<>(context);
    }

    public FillrEvent(boolean state, int event) {
        this.event = event;
        this.state = state;
    }

    public int getEventType() {
        return event;
    }

    /**
     * Returns null for state events and after the Context has been garbage collected, since only a
     * weak reference is held.
     */
    public Context getContext() {
        return context != null ? context.get() : null;
    }

    public boolean getState() {
        return state;
    }
}
