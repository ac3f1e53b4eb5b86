package com.quatalor.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity with an action bar and one fragment container; screens are pushed onto its back stack.
 */
public class BaseActionbarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fe_activity_main);
    }

    public void showLogo() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(R.drawable.com_quatalor_icon_toolbar_sdk);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Shows the fragment over the shown screen, which is hidden (its view kept) until back brings
     * it again.
     */
    public void pushFragmentOntoStack(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment shown = fragmentManager.findFragmentById(R.id.fe_fragment_container);
        if (shown != null) {
            transaction.hide(shown);
        }
        transaction.add(R.id.fe_fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
