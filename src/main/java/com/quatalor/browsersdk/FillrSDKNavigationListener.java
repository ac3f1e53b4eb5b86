package com.quatalor.browsersdk;

/**
 * A screen of the SDK's activity that moves on when the activity's Next button is pressed.
 */
public interface FillrSDKNavigationListener {
    void onNextPressed();
}
