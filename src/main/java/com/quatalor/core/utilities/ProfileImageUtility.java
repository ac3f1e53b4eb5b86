package com.quatalor.core.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows the profile picture the user picked earlier (its path is kept in the preferences).
 */
public class ProfileImageUtility {

    private final ImageView mImageView;
    private final AppPreferenceStore mPreferenceStore;

    public ProfileImageUtility(Context context, ImageView imageView) {
        mImageView = imageView;
        mPreferenceStore = new AppPreferenceStore(context);
    }

    /**
     * Puts the picked picture into the image view; a path that no longer holds a picture is
     * forgotten.
     */
    public void setIfPreviouslySelected() {
        String imagePath = mPreferenceStore.getProfileImagePath();
        if (imagePath == null) {
            return;
        }
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        if (image != null) {
            mImageView.setImageBitmap(image);
        } else {
            mPreferenceStore.removeProfileImagePath();
        }
    }
}
