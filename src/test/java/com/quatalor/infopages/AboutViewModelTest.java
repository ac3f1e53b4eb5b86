/*
 * Loads the about sections from three asset names, one of them unknown, and reads the resulting
 * list straight from the model's LiveData value. Two sections come back, in the order asked for,
 * with their titles, URL and content taken from string resources.
 */
package com.quatalor.infopages;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AboutViewModelTest {

    @Test
    public void sectionsComeFromTheStringResourcesInOrderAndAnUnknownPageIsSkipped() {
        Context context = RuntimeEnvironment.getApplication();
        AboutViewModel model = new AboutViewModel();
        model.getPageInfoFromAssets(context, new String[]{"terms.json", "licence.json", "about.json"});
        List<AboutSectionModel> sections = model.getInfoPage().getValue();
        // licence.json has no page, so it is skipped and does not leave a gap in the list.
        assertEquals(2, sections.size());
        assertEquals("Terms and conditions", sections.get(0).getTitle());
        assertEquals("https://www.vendor.example/terms", sections.get(0).getUrl());
        assertEquals("About", sections.get(1).getTitle());
        assertEquals("Fills web forms from your stored profile.", sections.get(1).getContent());
    }
}
