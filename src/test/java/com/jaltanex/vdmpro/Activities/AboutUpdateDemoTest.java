package com.jaltanex.vdmpro.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.jaltanex.vdmpro.AppHarness;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class AboutUpdateDemoTest extends AppHarness {

    @Test
    public void aboutShowsTheVersionAfterItsLabelAndALinkAndGoesUp() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // The label and the version number share one TextView.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionTxtV)).getText().toString());
        TextView credit = about.findViewById(R.id.smartGateTxtV);
        assertTrue(credit.getMovementMethod() instanceof LinkMovementMethod);
        // Choosing Up from the action bar must finish the activity.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void updateOpensTheStorePageAndClearsTheFlag() throws Exception {
        // Both values are set before the activity is built; setting updateAvailable to true lets
        // the test see it cleared.
        VDM.remotePackage = "com.jaltanex.vdmpro.next";
        VDM.updateAvailable = true;
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();

        update.findViewById(R.id.rateThisAppTxtV).performClick();
        assertEquals("market://details?id=com.jaltanex.vdmpro.next", nextStarted(100).getDataString());
        assertFalse(VDM.updateAvailable);
        assertTrue(update.isFinishing());
    }

    @Test
    public void theDemoPlaysItsVideo() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();

        // The player view's content description holds the id of the video the demo loads, so the
        // test can check it without playing anything.
        assertEquals("v7j0FCTYPns", demo.findViewById(R.id.youtubePlayerV).getContentDescription());
    }
}
