/*
 * Covers the launch screen's start-up: asking for storage permission, loading config, API keys and
 * trending videos from the server, then opening the main screen or, for a shared link, the player.
 * A case table checks how the configured version and package and the activation key decide
 * VDM.appEnabled and VDM.updateAvailable. The media scan is called directly by reflection on a
 * temporary folder. Tests wait with nextStarted or waitUntil because the splash works in the
 * background before it moves on.
 */
package com.jaltanex.vdmpro.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jaltanex.vdmpro.AppHarness;
import com.jaltanex.vdmpro.VDM;
import com.jaltanex.vdmpro.model.MediaInfo;
import com.jaltanex.vdmpro.model.YouTubeFetcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashActivityTest extends AppHarness {

    /**
     * Gives the media scan test a fresh folder that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void configKeysAndTrendingLeadToTheMainScreen() throws Exception {
        // Clearing the key the harness added lets the check below show that the keys were loaded
        // during start-up.
        YouTubeFetcher.apiKeys.clear();
        // With storage denied the splash asks for it with request code 1; Robolectric records the
        // request without answering, so the test grants the permissions and replays the result by
        // hand.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        grantStorage();
        splash.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});

        // Up to 8 seconds for config, keys and trending to arrive from the server.
        Intent next = nextStarted(8000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(YouTubeFetcher.apiKeys.contains("stand-in-key-2"));
        // The trending feed is in the shared fetcher by the time the main screen starts, six
        // videos with vid00000006 first.
        assertEquals(6, VDM.fetcher.getVideos().size());
        assertEquals("vid00000006", VDM.fetcher.getVideos().get(0).getId());
    }

    @Test
    public void cancellingThePermissionRationaleStillLeadsToTheMainScreen() throws Exception {
        // Reporting that a rationale should be shown makes the splash open a dialog first;
        // pressing its negative button must still let start-up reach the main screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(8000).getComponent().getClassName());
    }

    @Test
    public void aViewLinkOpensThatVideo() throws Exception {
        grantStorage();
        // The intent carries a short link; the loop first checks that both the short and the
        // watch-page forms resolve to this activity through its intent filters.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/vid00000002"));
        for (String link : new String[]{"https://youtu.be/vid00000002", "https://www.youtube.com/watch?v=vid00000002"}) {
            Intent resolved = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(resolved, 0).activityInfo.name);
        }
        Robolectric.buildActivity(SplashActivity.class, view).setup();

        Intent next = nextStarted(8000);
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("vid00000002", next.getStringExtra("VidId"));
        assertEquals("Bike Repair Basics: Flat Tyre", next.getStringExtra("VidTitle"));
        assertEquals("Workshop", next.getStringExtra("ChanId"));
        // VidDate is only checked to be set and positive.
        assertTrue(next.getLongExtra("VidDate", 0) > 0);
    }

    @Test
    public void withoutAnActivationKeyTheSplashStays() throws Exception {
        grantStorage();
        // With no activation key the app stays disabled, nothing starts within 4 seconds and the
        // splash does not finish.
        VDM.apiKey = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertNull(nextStarted(4000));
        assertEquals(false, VDM.appEnabled);
        assertEquals(false, splash.isFinishing());
    }

    @Test
    public void linksConfigDecisions() throws Exception {
        grantStorage();
        // version, package, key -> app enabled, update available (this app is version 1)
        Object[][] cases = {
                {2, "com.jaltanex.vdmpro", "key", true, true},
                {1, "com.jaltanex.vdmpro", "key", true, false},
                {0, "com.jaltanex.vdmpro", "key", false, false},
                {1, "com.other.app", "key", false, true},
                {1, "com.jaltanex.vdmpro", "", false, false},
        };
        // For each row the server config is rewritten and the flags reset; adType moving from -1
        // to the configured 0 marks that the config was read. For example version 2 above this
        // app's 1 keeps the app enabled and offers an update, version 0 disables it with no
        // update, a different package disables it and offers an update, and an empty key disables
        // it with none.
        for (Object[] c : cases) {
            server.config.put("version", c[0]).put("package", c[1]).put("adType", 0);
            VDM.apiKey = (String) c[2];
            VDM.adType = -1;
            Robolectric.buildActivity(SplashActivity.class).setup();
            // waitUntil returns after 10 seconds even if adType never changes, in which case the
            // flags below still hold the previous row's values and the asserts fail.
            waitUntil(() -> VDM.adType != -1);
            // Each message names its row, so a failure shows which combination broke.
            assertEquals("version " + c[0] + ", " + c[1] + ", key '" + c[2] + "'", c[3], VDM.appEnabled);
            assertEquals("update for version " + c[0] + ", " + c[1], c[4], VDM.updateAvailable);
        }
    }

    @Test
    public void theMediaScanKeepsMediaFilesNewestFirst() throws Exception {
        // notes.txt is the newest file but not media, so the scan drops it and orders the rest by
        // time, newest first: 5000000, 3000000, 2000000, 1000000.
        String[] names = {"old.mp4", "song.mp3", "notes.txt", "newest.m4a", "clip.3gp"};
        long[] times = {1000000, 3000000, 9000000, 5000000, 2000000};
        for (int i = 0; i < names.length; i++) {
            folder.newFile(names[i]).setLastModified(times[i]);
        }
        // The activity is built but not set up, so listMediaFiles runs without any of the start-up
        // work.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();

        // listMediaFiles is reached by reflection, passing File as the declared parameter type and
        // the folder root as its value.
        List<MediaInfo> found = ReflectionHelpers.callInstanceMethod(splash, "listMediaFiles",
                ReflectionHelpers.ClassParameter.from(File.class, folder.getRoot()));
        List<String> order = new ArrayList<>();
        for (MediaInfo info : found) {
            // The title holds the file's path here, so only the name and its MUSIC or VIDEO type
            // are compared, e.g. newest.m4a as MUSIC and old.mp4 as VIDEO.
            order.add(new File(info.getTitle()).getName() + ":" + info.getType());
        }
        assertEquals("[newest.m4a:MUSIC, song.mp3:MUSIC, clip.3gp:VIDEO, old.mp4:VIDEO]", order.toString());
    }
}
