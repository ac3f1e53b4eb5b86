package com.quatalor.browsersdk.fragments;

import android.app.Dialog;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.TextView;

import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.utilities.DisplayTermsAndConditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screens shown by the SDK's form approve activity.
 */
public class FillrBSDKBaseFragment extends Fragment {

    /**
     * The hosting activity, or null when the fragment is not hosted by one.
     */
    public FillrBaseFormApproveActivity getSDKProfileActivity() {
        if (getActivity() instanceof FillrBaseFormApproveActivity) {
            return (FillrBaseFormApproveActivity) getActivity();
        }
        return null;
    }

    /**
     * The hint shows inside the empty field; the label is what accessibility reads for it.
     */
    public void setMaterialTextProperties(String hint, String label, AppCompatEditText editText) {
        editText.setHint(hint);
        editText.setContentDescription(label);
    }

    /**
     * Shows the step the screen is at under the action bar's title.
     */
    public void setSubTitle(View rootView, String subTitle) {
        FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        ActionBar actionBar = activity != null ? activity.getSupportActionBar() : null;
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        }
    }

    /**
     * Makes the text view a link that opens the terms and conditions page in a dialog; a "fillr"
     * link in the page closes it.
     */
    public void setTermsAndConditions(TextView textView) {
        textView.setText(R.string.f_terms_link);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                View rootView = getLayoutInflater().inflate(R.layout.f_terms_webview, null);
                dialog.setContentView(rootView);
                DisplayTermsAndConditions terms = new DisplayTermsAndConditions(getActivity(), rootView,
                        new DisplayTermsAndConditions.DisplayTermsAndConditionsListener() {
                            @Override
                            public void onClose() {
                                dialog.dismiss();
                            }
                        });
                try {
                    terms.loadURL(new JSONObject(getString(R.string.terms_json)).getString("Url"));
                } catch (JSONException e) {
                    ErrorReportHandler.reportException(e);
                }
                dialog.show();
            }
        });
    }
}
