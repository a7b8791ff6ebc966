/*
 * Drives DownloadActivity from a shared text intent: finding the link, listing qualities fetched
 * from the harness server, choosing one, and the DownloadManager requests made on OK. It also
 * covers error paths, the disabled and update gates, and the rate prompt's visit count. Fetches
 * finish asynchronously, so each test waits through listed until the quality list is visible.
 * Requests are read through Robolectric's ShadowDownloadManager on VDM.downloadManager.
 */
package com.jaltanex.vdmpro.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltanex.vdmpro.AppHarness;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;
import com.jaltanex.vdmpro.adapters.DownloadQualityAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivityTest extends AppHarness {

    /**
     * Grants storage before building, so the check made at OK passes unless a test revokes it; the
     * link may sit among other words, as it does when shared from another app.
     */
    private static DownloadActivity share(String text) {
        grantStorage();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(DownloadActivity.class, send).setup().get();
    }

    /** Shares the link and waits for the qualities to be listed. */
    private static RecyclerView listed(DownloadActivity activity) throws Exception {
        // The list turning visible is the signal that the fetch is done.
        final RecyclerView list = activity.findViewById(R.id.dataListV);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static List<String> rows(RecyclerView list) {
        // layOut forces a layout pass so RecyclerView creates its child rows; only attached rows
        // are read.
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf(VDM.downloadManager);
    }

    @Test
    public void aSharedLinkListsTheQualitiesAndOkDownloadsVideoAndSound() throws Exception {
        DownloadActivity activity = share("Watch this: https://youtu.be/vid00000001");
        RecyclerView list = listed(activity);
        // 248 repeats 137 (1080p at 30 fps) and 171 repeats 140 (128 kbps): each is listed once
        assertEquals("[144p, 360p, 720p, 1080p, 1080p]", rows(list).toString());
        ((RadioGroup) activity.findViewById(R.id.radioGroub)).check(R.id.soundRdBtn);
        // Checking the sound button swaps the list to sound qualities.
        assertEquals("[64kbps mp3, 128kbps mp3, 160kbps mp3]", rows(list).toString());
        ((RadioGroup) activity.findViewById(R.id.radioGroub)).check(R.id.videoRdBtn);

        // Index 3 is the first 1080p row, which the itag=137 check below matches.
        tap(list, 3);
        assertTrue(((DownloadQualityAdapter) list.getAdapter()).getItem(3).selected);
        activity.findViewById(R.id.btnOk).performClick();

        // A video choice makes two requests, video first and then sound; the sound request is
        // marked "SOUND" and hidden from the downloads UI.
        assertEquals(2, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest video = shadowOf(downloads().getRequest(0));
        ShadowDownloadManager.ShadowRequest sound = shadowOf(downloads().getRequest(1));
        assertEquals("Mountain Bike Trail Ride-1080p.mp4", video.getTitle());
        assertTrue(video.getUri().toString().endsWith("/videoplayback?v=vid00000001&itag=137"));
        assertEquals("Mountain Bike Trail Ride-1080p.mp3", sound.getTitle());
        assertTrue(sound.getUri().toString().endsWith("itag=140"));
        assertEquals("SOUND", sound.getDescription());
        assertFalse(sound.getVisibleInDownloadsUi());
        // The pair also leaves a marker file "0-1" in the cache directory.
        assertTrue(new File(activity.getCacheDir(), "0-1").exists());
        // Only the video joins VDM.downloadList; the sound request is left out.
        assertEquals(1, VDM.downloadList.size());
        assertEquals("Mountain Bike Trail Ride-1080p.mp4", VDM.downloadList.get(0).getFileName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFileNameIsCutThenCleanedAndASingleDownloadWritesNoMarker() throws Exception {
        DownloadActivity activity = share("https://www.youtube.com/watch?v=vid00000005");
        // Index 0 is 360p here, as the expected title shows.
        tap(listed(activity), 0);
        activity.findViewById(R.id.btnOk).performClick();

        assertEquals(1, downloads().getRequestCount());
        // This expected title checks cutting and cleaning together; changing the cut length or the
        // characters removed changes it, down to the space before "-360p".
        assertEquals("Cooking Pasta in Ten Minutes AB Test of Two Sauces -360p.mp4",
                shadowOf(downloads().getRequest(0)).getTitle());
        // A single request leaves no marker file.
        assertFalse(new File(activity.getCacheDir(), "0-").exists());
    }

    @Test
    public void errorsAreShown() throws Exception {
        DownloadActivity noLink = share("just some text");
        // Text without a link shows a toast and closes the screen.
        assertEquals("No YouTube link found", ShadowToast.getTextOfLatestToast());
        assertTrue(noLink.isFinishing());

        DownloadActivity nothingChosen = share("https://youtu.be/vid00000002");
        listed(nothingChosen);
        nothingChosen.findViewById(R.id.btnOk).performClick();
        // OK with no row tapped keeps the screen open and shows a toast.
        assertEquals("Select a quality first", ShadowToast.getTextOfLatestToast());
        assertFalse(nothingChosen.isFinishing());

        DownloadActivity noStorage = share("https://youtu.be/vid00000002");
        // Revoked after share() granted it, so what is tested is the check made at OK: no request,
        // and the screen stays.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(listed(noStorage), 0);
        noStorage.findViewById(R.id.btnOk).performClick();
        assertEquals(0, downloads().getRequestCount());
        assertFalse(noStorage.isFinishing());

        // The harness server does not know this id; clicking the error text opens the app's own
        // store page.
        final DownloadActivity unknown = share("https://youtu.be/vid99999999");
        waitUntil(() -> unknown.findViewById(R.id.errorTxtV).getVisibility() == View.VISIBLE);
        unknown.findViewById(R.id.errorTxtV).performClick();
        assertEquals("market://details?id=com.jaltanex.vdmpro", nextStarted(100).getDataString());
    }

    @Test
    public void aDisabledAppOpensTheErrorScreenAndAnUpdateTheUpdatePrompt() throws Exception {
        // With this key the share starts ErrorActivity and closes itself.
        VDM.apiKey = "";
        DownloadActivity disabled = share("https://youtu.be/vid00000001");
        Intent error = nextStarted(5000);
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(disabled.isFinishing());
        // Builds ErrorActivity from the intent that was started and reads the first child of the
        // content view for the message.
        ViewGroup content = Robolectric.buildActivity(ErrorActivity.class, error).setup().get().findViewById(android.R.id.content);
        assertEquals("This version of the app is disabled.", ((TextView) content.getChildAt(0)).getText().toString());

        VDM.apiKey = "test-activation-key";
        // With a key and the config version raised to 2, UpdateActivity is started but the
        // download screen stays open.
        server.config.put("version", 2);
        DownloadActivity outdated = share("https://youtu.be/vid00000001");
        assertEquals(UpdateActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
        assertFalse(outdated.isFinishing());
    }

    @Test
    public void theRatePromptComesOnTheThirdVisitUntilRated() throws Exception {
        // Cancelling on the first two visits starts nothing; the third starts RateActivity.
        for (int visit = 1; visit <= 3; visit++) {
            DownloadActivity activity = share("https://youtu.be/vid00000004");
            listed(activity);
            activity.findViewById(R.id.btnCancel).performClick();
            Intent next = nextStarted(100);
            if (visit < 3) {
                // nextStarted gives null when no activity was started.
                assertNull("visit " + visit, next);
            } else {
                assertEquals(RateActivity.class.getName(), next.getComponent().getClassName());
            }
        }

        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        assertEquals("Rate this app", ((TextView) rate.findViewById(R.id.rateThisAppTxtV)).getText().toString());
        // Rating opens this app's store page, sets VDM.rated and stores HAS_RATED in the
        // preferences.
        rate.findViewById(R.id.rateThisAppTxtV).performClick();
        assertEquals("market://details?id=com.jaltanex.vdmpro", nextStarted(100).getDataString());
        assertTrue(VDM.rated);
        assertTrue(VDM.prefs.getBoolean("HAS_RATED", false));

        // After rating, cancelling starts nothing.
        DownloadActivity afterRating = share("https://youtu.be/vid00000004");
        listed(afterRating);
        afterRating.findViewById(R.id.btnCancel).performClick();
        assertNull(nextStarted(100));

        RateActivity later = Robolectric.buildActivity(RateActivity.class).setup().get();
        // "Remind me later" only finishes the dialog.
        later.findViewById(R.id.remindMeLaterTxtV).performClick();
        assertTrue(later.isFinishing());
    }
}
