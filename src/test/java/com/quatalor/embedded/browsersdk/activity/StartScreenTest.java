/*
 * Launches FESDKMainActivity with no extras, as on a fresh install, checks that the profile home
 * lists five root elements, and saves the rendered screen as a PNG. NATIVE graphics mode makes
 * Robolectric draw real pixels, so the decor view's draw produces a usable image.
 */
package com.quatalor.embedded.browsersdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatalor.core.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): launches FESDKMainActivity as a fresh install would and writes
 * its first screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

    @Test
    public void launchShowsTheProfileHomeAndWritesItToAPng() throws Exception {
        FESDKMainActivity activity = Robolectric.buildActivity(FESDKMainActivity.class).setup().get();
        // Runs work posted during setup, such as the home fragment's transaction, before the list
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.f_home_listview);
        assertEquals(5, list.getAdapter().getItemCount());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() has already measured.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or the stream throws. The quality argument of 100 has no effect on lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
