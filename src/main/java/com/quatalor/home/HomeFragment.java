/*
 * Shows the profile schema's root elements in a RecyclerView list and reacts to taps on it.
 * onCreateView loads the schema and profile store, builds or refreshes the adapter, and wires the
 * shared click listener; taps on the feedback header buttons hide that header, while taps on other
 * rows open a detail screen and send an analytics event. Subclasses supply the dashboard data and
 * the feedback and share screens.
 */
package com.quatalor.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BaseActionbarActivity;
import com.quatalor.core.BaseFragment;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.utilities.ProfileImageUtility;
import com.quatalor.home.adapter.BaseProfileHomeListViewAdapter;
import com.quatalor.home.adapter.FProfileHomeListViewAdapter;
import com.quatalor.profile.ProfileDetailedViewFragment;

import java.util.ArrayList;
import java.util.List;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.Schema;
import net.oneformapp.schema.Schema_;

public abstract class HomeFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = "home_fragment";
    private static final int FILLR_PERM_REQUEST_EXTERNAL_STORAGE = 10;
    protected RecyclerView listView = null;
    protected FProfileHomeListViewAdapter adapter = null;
    protected ProfileImageUtility profileImageUtility = null;
    protected ProfileStore profileStore = null;
    protected Schema schema = null;

    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_fragment_home, container, false);
        listView = (RecyclerView) rootView.findViewById(R.id.f_home_listview);

        // The schema must be loaded before getProfileRootElements reads its root elements below.
        schema = Schema_.getInstance_(getActivity());

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);

        // Loaded here because sendAnalyticsEvent later reads the profile completeness from it.
        profileStore = ProfileStore_.getInstance_(getActivity());

        List<Element> profileItems = getProfileRootElements();
        populateProfileElements(profileItems);

        BaseActionbarActivity baseActivity = getMainActivity();
        if (baseActivity != null) {
            baseActivity.showLogo();
        }

        // The adapter is non-null at this point because populateProfileElements has just created
        // it or reused the existing one.
        adapter.setItemTouchListener(listView);

        return rootView;
    }

    private List<Element> getProfileRootElements() {
        // Copying into a new list keeps the adapter's list separate from the schema's own
        // collection.
        return new ArrayList<Element>(schema.getRootElements());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists; it does nothing until a subclass assigns
        // profileImageUtility.
        setProfileImage();
    }

    public void setProfileImage() {
        if (profileImageUtility != null) {
            profileImageUtility.setIfPreviouslySelected();
        }
    }

    private void hideFeedbackView() {
        // Records the choice in the preference store, drops the header from the adapter, and
        // redraws the list without it.
        mPreferenceStore.setFeedbackFormShow(false);
        adapter.setHasHeaderView(false);
        adapter.notifyDataSetChanged();
    }

    public abstract void setDashboardData();

    /**
     * Creates the adapter on first use, otherwise refreshes its elements.
     */
    private void populateProfileElements(List<Element> elements) {
        // The adapter is kept across view recreation, so a later onCreateView reuses it with fresh
        // elements instead of building a new one.
        if (adapter == null) {
            adapter = createAdapter(elements);
        }
        else {
            adapter.setElementData(elements);
            adapter.notifyDataSetChanged();
        }
        // Set in both branches because a newly inflated RecyclerView starts without an adapter.
        listView.setAdapter(adapter);
    }

    /**
     * Subclasses may override this to supply a different adapter; it receives onItemClicked as its
     * listener.
     */
    protected FProfileHomeListViewAdapter createAdapter(List<Element> elements) {
        return new FProfileHomeListViewAdapter(getActivity(), elements, onItemClicked);
    }

    @Override
    public void onBackStackChanged() {
    }

    private void sendAnalyticsEvent(Element element) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("Profile View");
        event.setCategory("FILLAPP_PROFILE");
        event.setAction("SELECT");
        // The element's path key becomes the label, so each row tap is reported as action SELECT
        // with that row's key.
        event.setLabel(element.getPathKey());
        event.setEmbeddedSdkVersion("5.1.7");
        event.setProfileCompleteness(profileStore.getProfileCompletePercentage(schema));
        event.setFormsFilled(mPreferenceStore.getCountOfFormsFilled());
        FillrAnalyticsServiceBuilder.build().sendEvent(getActivity(), event);
    }

    private void startDetailedFragment(Element element) {

        FragmentActivity activity = getActivity();
        // Only a BaseActionbarActivity can push fragments here, so in any other host activity the
        // tap opens nothing.
        if (activity instanceof BaseActionbarActivity) {
            BaseActionbarActivity baseActivity = (BaseActionbarActivity) activity;

            if (baseActivity != null) {

                // is an array or an address
                boolean showControl = false;
                // Array and address elements open the detail view with its extra controls shown.
                if (element.isArrayElement() || element.isAddress()) {
                    showControl = true;
                }
                ProfileDetailedViewFragment fragment = ProfileDetailedViewFragment.newInstance(element.getPathKey(), showControl);
                baseActivity.pushFragmentOntoStack(fragment, "profile_detailed_view_2");
            }
        }
    }

    /**
     * Shared with the adapter; the view id tells the feedback header buttons apart from ordinary
     * profile rows.
     */
    BaseProfileHomeListViewAdapter.ProfileHomeListItemListener onItemClicked = new BaseProfileHomeListViewAdapter.ProfileHomeListItemListener() {

        @Override
        public void onItemClicked(View v, int position) {

            if (v.getId() == R.id.btnOne) {
                hideFeedbackView();
            } else if (v.getId() == R.id.btnTwo) {
                // The feedback, rate and share buttons each hide the header after starting their
                // action, whatever the outcome of that action.
                startFeedbackActivity();
                hideFeedbackView();
            }

            else if (v.getId() == R.id.btn_feedback_skip) {
                hideFeedbackView();
            }

            else if (v.getId() == R.id.btn_feedback_rateus) {
                openPlayStore();
                hideFeedbackView();
            }

            else if (v.getId() == R.id.btn_feedback_share) {
                startShareActivity();
                hideFeedbackView();
            }

            else {

                // Any other view is a profile row, and position indexes the adapter's elements.
                Element element = adapter.getElement(position);
                startDetailedFragment(element);
                // The analytics event is sent even when the host activity cannot push the detail
                // fragment.
                sendAnalyticsEvent(element);
            }
        }
    };

    private void openPlayStore() {

        // The market: scheme needs an installed store app to handle it; without one, startActivity
        // throws ActivityNotFoundException.
        Uri marketUri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);

        try {
            // The header flag is cleared before launching, so it stays off even when the launch
            // fails.
            adapter.setHasHeaderView(false);
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // A failed launch is reported, logged and shown as a short toast instead of crashing
            // the fragment.
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
            Toast.makeText(getActivity(), "Sorry, could not launch market",
                Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Subclasses supply the feedback and share screens that the header buttons open.
     */
    protected abstract void startFeedbackActivity();
    protected abstract void startShareActivity();
}
